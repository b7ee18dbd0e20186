/*
 * Reads one Zing movie search-result node into a VideoInfo with title, absolute link, thumbnail
 * and views. getVideoPath takes the first source src from a page. The length is always empty.
 */
package com.norvivan.downloadvideoclips;

import android.text.Html;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class ZingMovieUtils {
    public static VideoInfo getVideoInfo(TagNode vNode) throws XPatherException {
        VideoInfo videoInfo = null;

        String STR_TITLE_XPATH = ".//div[@class='box-description']/h3/a";
        Object[] titleNodes = vNode.evaluateXPath(STR_TITLE_XPATH);
        if (titleNodes.length > 0) {
            videoInfo = new VideoInfo();

            TagNode titleNode = (TagNode) titleNodes[0];

            String title = Html.fromHtml(titleNode.getText().toString()).toString();
            videoInfo.setTitle(title);

            String url = titleNode.getAttributeByName("href");

            url = "http://tv.zing.vn" + url;
            videoInfo.setUrl(url);

            String img = getVideoImage(vNode);
            videoInfo.setImageUrl(img);

            videoInfo.setLength(getVideoLength(vNode));
            videoInfo.setViews(getVideoViews(vNode));

            videoInfo.setType(VideoType.ZINGMOVIE);
        }

        return videoInfo;
    }

    public static String getVideoImage(TagNode vNode) throws XPatherException {
        String url = "";

        // Uses the 225x126 thumbnail class, shared with ZingVideoUtils.
        String STR_IMG_XPATH = ".//img[@class='img-class s225x126']";
        Object[] imgNodes = vNode.evaluateXPath(STR_IMG_XPATH);
        if (imgNodes.length > 0) {
            TagNode imgNode = (TagNode) imgNodes[0];
            url = imgNode.getAttributeByName("src");
        }

        return url;
    }

    public static String getVideoLength(TagNode vNode) throws XPatherException {
        return "";
    }

    public static String getVideoViews(TagNode vNode) throws XPatherException {
        String text = "";

        // The second span of the info block is taken as the view count, trimmed.
        String STR_VIEWS_XPATH = ".//div[@class='info-detail']/span[2]";
        Object[] viewsNodes = vNode.evaluateXPath(STR_VIEWS_XPATH);
        if (viewsNodes.length > 0) {
            TagNode viewsNode = (TagNode) viewsNodes[0];
            text = viewsNode.getText().toString().trim();
        }

        return text;
    }

    public static String getVideoPath(VideoInfo videoInfo, String html) {
        String url = "";
        String START_BLOCK = "<source src=\"";
        String END_BLOCK = "\" type";

        url = Utils.GetLastTxtBtwn(html, START_BLOCK, END_BLOCK);

        if (url.length() > 0) {
            String fileName = videoInfo.getTitle();
            videoInfo.setFileName(fileName + ".mp4");
        } else {
            return "";
        }

        return url;
    }

}
