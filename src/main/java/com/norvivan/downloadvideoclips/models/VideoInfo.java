/*
 * Holds one search result and carries it between activities as a Parcelable. Each field has a
 * getter and setter. writeToParcel and the private Parcel constructor must handle the same eight
 * fields in the same order, and CREATOR rebuilds an object from a parcel.
 */
package com.norvivan.downloadvideoclips.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search result, handed to the player as the "VIDEO" extra. The strings start empty, so a
 * field that a site's parser does not set reads as "".
 */
public class VideoInfo implements Parcelable {
	private String id = "";
	private String title = "";
	private String url = "";
	private String imageUrl = "";
	private String length = "";
	private String views = "";
	/**
	 * Starts at 0 when no setter is called. The int itself selects no behaviour here.
	 */
	private int type;
	private String fileName = "";

	/**
	 * Builds a result whose strings are all "". The setters store whatever they are given, null
	 * included, so "" holds only for fields that were never set.
	 */
	public VideoInfo() {
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them: six strings, the int, then
	 * fileName. Reordering either side would put values into the wrong fields.
	 */
	private VideoInfo(Parcel in) {
		id = in.readString();
		title = in.readString();
		url = in.readString();
		imageUrl = in.readString();
		length = in.readString();
		views = in.readString();
		type = in.readInt();
		fileName = in.readString();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(title);
		out.writeString(url);
		out.writeString(imageUrl);
		out.writeString(length);
		out.writeString(views);
		// The int sits between views and fileName. The reader expects it at the same position.
		out.writeInt(type);
		out.writeString(fileName);
	}

	/**
	 * The platform looks up this static field by name to rebuild a VideoInfo from the parcel of
	 * the "VIDEO" extra.
	 */
	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		@Override
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in);
		}

		@Override
		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};
}
