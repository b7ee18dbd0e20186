/*
 * Shows a list of VideoInfo as rows of video_list_item, reusing row views and filling the title,
 * length, views and a thumbnail through AQuery.
 */
package com.norvivan.downloadvideoclips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.ImageOptions;
import com.norvivan.downloadvideoclips.models.VideoInfo;

import java.util.List;

public class VideoArrayAdapter extends ArrayAdapter<VideoInfo> {
	private Context context;
	/**
	 * The same list handed to the superclass; getCount and getItem read it directly, so changes to
	 * the list show up after the adapter is notified.
	 */
	private List<VideoInfo> videos;

	/**
	 * Bound to the context and used to inflate rows; each row gets its own recycled instance in
	 * getView.
	 */
	AQuery aq;

	public VideoArrayAdapter(Context context, List<VideoInfo> objects) {
		super(context, R.layout.video_list_item, objects);

		this.context = context;
		this.videos = objects;

		aq = new AQuery(context);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public VideoInfo getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AQuery aq2;

		if (convertView == null) {
			convertView = aq.inflate(null, R.layout.video_list_item, parent);
		}

		// recycle points the AQuery at this row, so the id() lookups below find the row's child
		// views.
		aq2 = aq.recycle(convertView);

		VideoInfo videoInfo = getItem(position);

		// When AQuery defers the load, as it can during fast scrolling, the image view is cleared
		// so a reused row shows no stale picture.
		if (aq2.shouldDelay(position, convertView, parent,
				videoInfo.getImageUrl())) {
			aq2.id(R.id.image_video).clear();
		} else {
			// The thumbnail is downsampled to a width of 200, cached in memory and on disk, and
			// replaced by the video drawable if loading fails.
			ImageOptions options = new ImageOptions();
			options.ratio = 1.0f;
			options.anchor = 1.0f;
			options.memCache = true;
			options.fileCache = true;
			options.targetWidth = 200;
			options.fallback = R.drawable.video;
			aq2.id(R.id.image_video).progress(R.id.progress)
					.image(videoInfo.getImageUrl(), options);
		}

		aq2.id(R.id.text_title).text(videoInfo.getTitle());
		aq2.id(R.id.text_length).text("LENGTH: " + videoInfo.getLength());
		aq2.id(R.id.text_views).text("VIEWS: " + videoInfo.getViews());

		return convertView;
	}

}
