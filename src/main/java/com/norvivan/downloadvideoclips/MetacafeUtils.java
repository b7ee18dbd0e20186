/*
 * Parses Metacafe pages with HtmlCleaner and XPath. getVideoInfo turns one listing node into a
 * VideoInfo: the id and page URL come from the first link, and the title, thumbnail, length and
 * views come from the helper getters. Each getter reads only the first XPath match and returns an
 * empty string when nothing matches. getVideoPath is a separate later step: it cleans the fetched
 * watch-page HTML, pulls the media URL out of the flashVars param, and stores a file name on the
 * given VideoInfo.
 */
package com.norvivan.downloadvideoclips;

import android.net.Uri;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class MetacafeUtils {

    public static VideoInfo getVideoInfo(TagNode node)
            throws XPatherException {
        Object[] tnodes;
        String url;

        VideoInfo videoInfo;
        tnodes = node.evaluateXPath(".//a");
        if (tnodes.length > 0) {
            videoInfo = new VideoInfo();

            // get id
            url = ((TagNode) tnodes[0]).getAttributeByName("href");
            if (url.length() > 0) {
                // An href with fewer than two non-empty segments makes nextToken throw
                // NoSuchElementException, which is not caught here.
                StringTokenizer tokens = new StringTokenizer(url, "/");
                tokens.nextToken(); // skip the first path segment
                String id = tokens.nextToken(); // continue: get id then ignore the rest
                videoInfo.setId(id);
            }
            // The href is taken as site-relative, so the host is prepended whether or not an id
            // was found.
            url = "http://www.metacafe.com" + url;

            videoInfo.setType(VideoType.METACAFE);
            videoInfo.setUrl(url);
            videoInfo.setTitle(MetacafeUtils.getVideoTitle(node));
            videoInfo.setImageUrl(MetacafeUtils.getVideoImage(node));
            videoInfo.setLength(MetacafeUtils.getVideoLength(node));
            videoInfo.setViews(MetacafeUtils.getVideoViews(node));
        } else {
            videoInfo = null;
        }
        return videoInfo;
    }

    public static String getVideoTitle(TagNode node) throws XPatherException {
        Object[] tnodes;
        TagNode tnode;

        String title = "";
        // get title
        tnodes = node.evaluateXPath(".//h1[@class='ItemTitle']/a");
        if (tnodes.length > 0) {
            tnode = (TagNode) tnodes[0];
            title = tnode.getText().toString();
        }
        return title;
    }

    public static String getVideoImage(TagNode node) throws XPatherException {
        Object[] tnodes;
        // get img
        tnodes = node.evaluateXPath(".//div[@class='ItemThumb']/a/img");
        return tnodes.length > 0 ? ((TagNode) tnodes[0]).getAttributeByName("src")
                : "";
    }

    public static String getVideoLength(TagNode node) throws XPatherException {
        Object[] tnodes;

        // get length
        tnodes = node.evaluateXPath(".//div[@class='ItemThumb']/a/span");
        return tnodes.length > 0 ? ((TagNode) tnodes[0]).getText().toString()
                : "";
    }

    public static String getVideoViews(TagNode node) throws XPatherException {
        Object[] tnodes;
        TagNode tnode;

        String views = "";
        // get views
        tnodes = node.evaluateXPath(".//span[@class='Views']");
        if (tnodes.length > 0) {
            tnode = (TagNode) tnodes[0];
            views = tnode.getText().toString();
        }
        return views;
    }

    /**
     * Returns the media URL, or an empty string when the flashVars param, its value or the
     * mediaURL entry is missing. Only a non-empty result sets the VideoInfo's file name.
     */
    public static String getVideoPath(VideoInfo video, String html) throws Exception {
        String path = "";
        HtmlCleaner cleaner = new HtmlCleaner();
        CleanerProperties props = cleaner.getProperties();
        // These lenient settings let the cleaner keep raw HTML and spaces inside attribute values,
        // so the flashVars payload survives parsing.
        props.setAllowHtmlInsideAttributes(true);
        props.setAllowMultiWordAttributes(true);
        props.setRecognizeUnicodeChars(true);
        props.setOmitComments(true);

        TagNode doc = cleaner.clean(html);
        String xpath = "//param[@id='flashVars']";
        Object[] nodes = doc.evaluateXPath(xpath);

        if(nodes.length > 0){
            String flashVars = ((TagNode) nodes[0]).getAttributeByName("value");
            if(flashVars != null && flashVars.length() > 0){
                // The attribute value is URL-encoded, so it is decoded before searching for the
                // quoted JSON-style mediaURL key.
                flashVars = URLDecoder.decode(flashVars, "UTF-8");
                if(Utils.GetLastTxtBtwn(flashVars, "highDefinitionMP4", "access").length() > 0){
                    path = Utils.GetLastTxtBtwn(flashVars, "\"mediaURL\":\"", "\",\"");
                }
                else{
                    path = Utils.GetLastTxtBtwn(flashVars, "\"mediaURL\":\"", "\",\"");
                }
            }
        }

        if (path.length() > 0) {
            // Removes that percent-encoded site-tag prefix and every backslash from the extracted
            // URL. The cleaned path, not the decoded form, is what gets returned.
            path = path.replace("%5BFrom%20www.metacafe.com%5D%20", "").replace("\\", "");

            // Decoding twice undoes double percent-encoding, so the file name is readable. The
            // last path segment of the decoded URI becomes the download file name.
            Uri data = Uri.parse(Uri.decode(Uri.decode(path)));
            String filename = data.getLastPathSegment();
            video.setFileName(filename);
        }
        return path;
    }

}
