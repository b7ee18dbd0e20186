/*
 * Parses YouTube search-result nodes into VideoInfo and extracts a downloadable stream URL from a
 * watch page. getVideoInfo keeps only watch links and derives the video id and thumbnail from the
 * href. getVideoPath decodes the page's stream map, collects one URL per itag, then picks by a
 * fixed preference list. That choice also sets the VideoInfo file name with a matching extension.
 */
package com.norvivan.downloadvideoclips;

import android.net.Uri;
import android.text.Html;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class YoutubeUtils {
    public static VideoInfo getVideoInfo(TagNode vNode) throws XPatherException {
        VideoInfo videoInfo = null;

        String STR_TITLE_XPATH = ".//h3[@class='yt-lockup-title']/a";
        Object[] titleNodes = vNode.evaluateXPath(STR_TITLE_XPATH);
        if (titleNodes.length > 0) {
            videoInfo = new VideoInfo();

            TagNode titleNode = (TagNode) titleNodes[0];

            String title = Html.fromHtml(titleNode.getText().toString()).toString();
            videoInfo.setTitle(title);

            String url = titleNode.getAttributeByName("href");
            // Any href not starting with "/watch" makes the whole result null, even though the
            // title was already set.
            if (!url.startsWith("/watch")) {
                return null;
            }

            String id = "";
            if (url.length() > 0) {
                // The id is the second "="-separated token: "/watch?v=abc123" splits into
                // "/watch?v" and "abc123", giving "abc123". An href with no "=" yields null.
                StringTokenizer tokens = new StringTokenizer(url, "=");

                if (tokens.countTokens() > 1) {
                    tokens.nextToken();
                    id = tokens.nextToken();

                    videoInfo.setId(id);
                } else {
                    return null;
                }
            }

            url = "http://www.youtube.com" + url;
            videoInfo.setUrl(url);

            // The thumbnail URL is built from the id rather than read from the node.
            String img = String.format("http://i3.ytimg.com/vi/%s/default.jpg", videoInfo.getId());
            videoInfo.setImageUrl(img);

            videoInfo.setLength(getVideoLength(vNode));
            videoInfo.setViews(getVideoViews(vNode));

            videoInfo.setType(VideoType.YOUTUBE);
        }

        return videoInfo;
    }

    public static String getVideoImage(TagNode vNode) throws XPatherException {
        String url = "";

        String STR_IMG_XPATH = ".//span[@class='yt-thumb-clip-inner']//img";
        Object[] imgNodes = vNode.evaluateXPath(STR_IMG_XPATH);
        if (imgNodes.length > 0) {
            TagNode imgNode = (TagNode) imgNodes[0];

            url = imgNode.getAttributeByName("src");
            if (!url.startsWith("http:")) {
                url = "http:" + url;
            }
        }

        return url;
    }

    public static String getVideoLength(TagNode vNode) throws XPatherException {
        String text = "";

        String STR_LENGTH_XPATH = ".//span[@class='video-time']";
        Object[] lengthNodes = vNode.evaluateXPath(STR_LENGTH_XPATH);
        if (lengthNodes.length > 0) {
            TagNode lengthNode = (TagNode) lengthNodes[0];
            text = lengthNode.getText().toString();
        }

        return text;
    }

    public static String getVideoViews(TagNode vNode) throws XPatherException {
        String text = "";

        String STR_VIEWS_XPATH = ".//ul[@class='yt-lockup-meta-info']/li";
        Object[] viewsNodes = vNode.evaluateXPath(STR_VIEWS_XPATH);
        if (viewsNodes.length > 0) {
            // Uses the last list item of the meta list as the view count.
            TagNode viewsNode = (TagNode) viewsNodes[viewsNodes.length - 1];
            text = viewsNode.getText().toString();
        }

        return text;
    }

    public static String getVideoPath(VideoInfo videoInfo, String html) {
        String url = "";

        String START_BLOCK = "\"url_encoded_fmt_stream_map\": \"";
        String END_BLOCK = "\"";

        HashMap<String, String> qualityMap = new HashMap<String, String>();

        String videoOptions = Utils.GetLastTxtBtwn(html, START_BLOCK, END_BLOCK);
        videoOptions = Uri.decode(videoOptions);

        // The stream map is split on its first "key=" prefix, which is then restored on each entry
        String splitPattern = videoOptions.substring(0, videoOptions.indexOf('=') + 1);
        String[] list = videoOptions.split(splitPattern);

        for (int i = 0; i < list.length; i++) {
            list[i] = splitPattern + list[i];
        }

        for (String item : list) {
            if (item.contains("url=")) {
                url = Utils.GetLastTxtBtwn(item, "url=", "\\u0026");

                if (url.length() == 0) {
                    url = Utils.GetLastTxtBtwn(item, "url=", ",url");
                }

                if (url.length() == 0) {
                    url = Utils.GetLastTxtBtwn(item, "url=", "\",");
                }

                String sig = Utils.GetLastTxtBtwn(item, "sig=", "\\u0026");

                if (sig.length() == 0) {
                    sig = Utils.GetLastTxtBtwn(item, "sig=", ",sig");
                }

                if (sig.length() == 0) {
                    sig = Utils.GetLastTxtBtwn(item, "sig=", "\",");
                }

                // Trailing commas, dots and quotes left by the fallback markers are removed.
                while (url.endsWith(",") || url.endsWith(".") || url.endsWith("\"")) {
                    url = url.substring(0, url.length() - 1);
                }

                while (sig.endsWith(",") || sig.endsWith(".") || sig.endsWith("\"")) {
                    sig = sig.substring(0, sig.length() - 1);
                }

                if (url.length() == 0) {
                    continue;
                }

                if (sig.length() > 0) {
                    url += "&signature=" + sig;
                }

                String iTag = "";

                try {
                    // The itag is read from the URL up to the next "&", so the example above gives
                    // "22". Entries without one are dropped, and a later entry with the same itag
                    // replaces an earlier one.
                    iTag = Utils.GetLastTxtBtwn(url, "itag=", "&");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (iTag.length() > 0) {
                    qualityMap.put(iTag, url);
                }
            }
        }

        if (!qualityMap.isEmpty()) {
            // The file name is set before each group is tried, so it always matches the group the
            // returned URL came from.
            String fileName = videoInfo.getTitle() + ".mp4";
            videoInfo.setFileName(fileName);
            // MP4
            url = qualityMap.get("37");
            if (url != null && url.length() > 0) {
                return url;
            }

            url = qualityMap.get("22");
            if (url != null && url.length() > 0) {
                return url;
            }

            url = qualityMap.get("18");
            if (url != null && url.length() > 0) {
                return url;
            }

            // FLV
            fileName = videoInfo.getTitle() + ".flv";
            videoInfo.setFileName(fileName);

            url = qualityMap.get("35");
            if (url != null && url.length() > 0) {
                return url;
            }

            url = qualityMap.get("34");
            if (url != null && url.length() > 0) {
                return url;
            }

            url = qualityMap.get("6");
            if (url != null && url.length() > 0) {
                return url;
            }

            url = qualityMap.get("5");
            if (url != null && url.length() > 0) {
                return url;
            }

            // WEBM
            fileName = videoInfo.getTitle() + ".webm";
            videoInfo.setFileName(fileName);

            // HashMap order is unspecified, so the fallback returns whichever remaining entry the
            // iterator yields first. A non-empty map always returns here; an empty map gives ""
            // and leaves the file name unchanged.
            Iterator<String> iterator = qualityMap.keySet().iterator();
            if (iterator.hasNext()) {
                String key = iterator.next();
                return qualityMap.get(key);
            }
        }

        return "";
    }

}
