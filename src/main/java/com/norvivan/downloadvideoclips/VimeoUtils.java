/*
 * Reads one Vimeo search-result node into a VideoInfo with title, player URL, thumbnail, duration
 * and play count. getVideoPath pulls a media URL out of a player page's text. Each field helper
 * returns "" when its element is missing, while getVideoInfo returns null when the title link is
 * absent.
 */
package com.norvivan.downloadvideoclips;

import android.text.Html;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class VimeoUtils {
    public static VideoInfo getVideoInfo(TagNode vNode) throws XPatherException {
        VideoInfo videoInfo = null;

        String STR_TITLE_XPATH = ".//p[@class='title']/a";
        Object[] titleNodes = vNode.evaluateXPath(STR_TITLE_XPATH);
        if (titleNodes.length > 0) {
            videoInfo = new VideoInfo();

            TagNode titleNode = (TagNode) titleNodes[0];

            // fromHtml decodes entities such as &amp; in the title text.
            String title = Html.fromHtml(titleNode.getText().toString()).toString();
            videoInfo.setTitle(title);

            String url = titleNode.getAttributeByName("href");

            url = String.format("http://player.vimeo.com/video%s?autoplay=0", url);
            videoInfo.setUrl(url);

            String img = getVideoImage(vNode);
            videoInfo.setImageUrl(img);

            videoInfo.setLength(getVideoLength(vNode));
            videoInfo.setViews(getVideoViews(vNode));

            videoInfo.setType(VideoType.VIMEO);
        }

        return videoInfo;
    }

    /**
     * Returns the src of the first matching thumbnail, or "".
     */
    public static String getVideoImage(TagNode vNode) throws XPatherException {
        String url = "";

        String STR_IMG_XPATH = ".//img[@class='thumbnail thumbnail_med_wide']";
        Object[] imgNodes = vNode.evaluateXPath(STR_IMG_XPATH);
        if (imgNodes.length > 0) {
            TagNode imgNode = (TagNode) imgNodes[0];
            url = imgNode.getAttributeByName("src");
        }

        return url;
    }

    public static String getVideoLength(TagNode vNode) throws XPatherException {
        String text = "";

        String STR_LENGTH_XPATH = ".//div[@class='duration']";
        Object[] lengthNodes = vNode.evaluateXPath(STR_LENGTH_XPATH);
        if (lengthNodes.length > 0) {
            TagNode lengthNode = (TagNode) lengthNodes[0];
            text = lengthNode.getText().toString();
        }

        return text;
    }

    public static String getVideoViews(TagNode vNode) throws XPatherException {
        String text = "";

        String STR_VIEWS_XPATH = ".//span[@class='plays']";
        Object[] viewsNodes = vNode.evaluateXPath(STR_VIEWS_XPATH);
        if (viewsNodes.length > 0) {
            TagNode viewsNode = (TagNode) viewsNodes[0];
            text = viewsNode.getText().toString();
        }

        return text;
    }

    public static String getVideoPath(VideoInfo videoInfo, String html) {
        String url = "";
        String START_BLOCK = "\"url\":\"";
        String END_BLOCK = "\",\"height\"";

        url = Utils.GetLastTxtBtwn(html, START_BLOCK, END_BLOCK);

        return url;
    }

}
