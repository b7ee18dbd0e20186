/*
 * Turns Dailymotion search-result markup into VideoInfo entries and picks a stream URL out of a
 * video page. getVideoInfo reads one result node and calls the image, length and views helpers on
 * that same node. Each helper takes only the first XPath match and returns an empty string when
 * nothing matches. getVideoPath works separately on raw page text: it scans stream keys from
 * highest to lowest quality and, as a side effect, stores the chosen file name on the given
 * VideoInfo.
 */
package com.norvivan.downloadvideoclips;

import android.net.Uri;
import android.text.Html;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class DailyMotionUtils {
	
	public static VideoInfo getVideoInfo(TagNode node) throws XPatherException{
		Object[] tnodes = node.evaluateXPath(".//a[@class='link']");
		
		if(tnodes.length > 0){

			VideoInfo info = new VideoInfo();
			
			TagNode title = (TagNode)tnodes[0];
			info.setTitle(Html.fromHtml(title.getText().toString()).toString());
			
			String url = title.getAttributeByName("href");
			
			url = "http://www.dailymotion.com/embed" + url;
			
			info.setUrl(url);
			
			String imgSrc = DailyMotionUtils.getVideoImage(node);
			info.setImageUrl(imgSrc);
			
			info.setLength(DailyMotionUtils.getVideoLength(node));
			
			info.setViews(DailyMotionUtils.getVideoViews(node));
			
			info.setType(VideoType.DAILYMOTION);
			return info;
		}
		
		return null;
	}
	
	public static String getVideoImage(TagNode node) throws XPatherException{
		Object[] tnodes = node.evaluateXPath(".//img[@class='preview']");
		
		if(tnodes.length > 0){
			
			TagNode img = (TagNode) tnodes[0];
			// Takes data-src, not src, from the first preview image.
			return img.getAttributeByName("data-src");
		}
		
		return "";
	}
	
	public static String getVideoLength(TagNode node) throws XPatherException{
		Object[] tnodes = node.evaluateXPath(".//div[@class='badge badge--duration']");
		
		if(tnodes.length > 0){
			
			TagNode divNode = (TagNode) tnodes[0];
			
			return divNode.getText().toString().trim();
		}
		
		return "";
	}
	
	public static String getVideoViews(TagNode node) throws XPatherException{
		Object[] tnodes = node.evaluateXPath(".//div[@class='views foreground2']");
		
		if(tnodes.length > 0){
			
			TagNode divNode = (TagNode) tnodes[0];
			
			return divNode.getText().toString().trim();
		}
		
		return "";
	}
	
	/**
	 * Tries stream keys in the order hd1080, hd, hq, ld, then the plain stream key. It returns the
	 * first value that is non-empty and is not the text null, compared case-insensitively after
	 * trimming. When no key qualifies it returns an empty string and leaves the file name unset.
	 */
	public static String getVideoPath(VideoInfo video, String html){
		String fn;
		String key = "\"stream_h264_hd1080_url\":";
		String end = ",\"";
		
		String src = Utils.GetLastTxtBtwn(html, key, end);
		
		if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
			src = Uri.decode(Uri.decode(src));
			src = src.replace("\\", "");
			src = src.substring(1, src.length() - 1);
			
			Uri uri = Uri.parse(src);
			fn = uri.getLastPathSegment();
			
			video.setFileName(fn);
			
			return src;
		}
		
		key = "\"stream_h264_hd_url\":";
		src = Utils.GetLastTxtBtwn(html, key, end);
		
		if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
			src = Uri.decode(Uri.decode(src));
			src = src.replace("\\", "");
			src = src.substring(1, src.length() - 1);
			
			Uri uri = Uri.parse(src);
			fn = uri.getLastPathSegment();
			
			video.setFileName(fn);
			return src;
		}else{
			key = "\"stream_h264_hq_url\":";
			src = Utils.GetLastTxtBtwn(html, key, end);
			
			if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
				src = Uri.decode(Uri.decode(src));
				src = src.replace("\\", "");
				src = src.substring(1, src.length() - 1);
				
				Uri uri = Uri.parse(src);
				fn = uri.getLastPathSegment();
				
				video.setFileName(fn);
				return src;
			}else{
				key = "\"stream_h264_ld_url\":";
				
				src = Utils.GetLastTxtBtwn(html, key, end);
				
				if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
					src = Uri.decode(Uri.decode(src));
					src = src.replace("\\", "");
					src = src.substring(1, src.length() - 1);
					
					Uri uri = Uri.parse(src);
					fn = uri.getLastPathSegment();
					
					video.setFileName(fn);
					return src;
				}else{
					key = "\"stream_h264_url\":";
					
					src = Utils.GetLastTxtBtwn(html, key, end);
					
					if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
						src = Uri.decode(Uri.decode(src));
						src = src.replace("\\", "");
						src = src.substring(1, src.length() - 1);
						
						Uri uri = Uri.parse(src);
						fn = uri.getLastPathSegment();
						
						video.setFileName(fn);
						return src;
					}else{
						key = "\"stream_h264_url\":";
						
						src = Utils.GetLastTxtBtwn(html, key, end);
						
						if(src.length() > 0 && !src.trim().equalsIgnoreCase("null")){
							src = Uri.decode(Uri.decode(src));
							src = src.replace("\\", "");
							src = src.substring(1, src.length() - 1);
							
							
							Uri uri = Uri.parse(src);
							fn = uri.getLastPathSegment();
							
							video.setFileName(fn);
							return src;
						}
					}
					
				}
			}
		}
		
		return "";
	}

}
