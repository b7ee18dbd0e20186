/*
 * Parses NhacCuaTui listing nodes and playlist responses. getVideoInfo builds a VideoInfo from one
 * node, taking the id from the second link's href, the title from the description heading, the
 * thumbnail from the lazy-load data-src attribute and the length from the time counter.
 * getVideoPath runs later on a fetched response and reads the stream URL from a location element.
 * It uses the id and title that getVideoInfo stored, so the id picks the branch and the title
 * becomes the file name.
 */
package com.norvivan.downloadvideoclips;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

import java.util.StringTokenizer;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

public class NCTUtils {
    /**
     * Returns null when the node has no second link; XPath's a[2] is 1-based. The href is kept
     * unchanged as the URL for the next fetch.
     */
    public static VideoInfo getVideoInfo(TagNode node) throws XPatherException {
        Object[] tnodes;
        TagNode link;

        VideoInfo videoInfo;
        tnodes = node.evaluateXPath(".//a[2]");
        if (tnodes.length > 0) {
            videoInfo = new VideoInfo();
            link = (TagNode) tnodes[0];

            // get title from div.bg-description h3 text
            videoInfo.setTitle(NCTUtils.getVideoTitle(node));

            // get id from a[2].href
            String url = link.getAttributeByName("href");
            if (url.length() > 0) {
                StringTokenizer tokens = new StringTokenizer(url, ".");
                // the id is the fourth dot-separated part of the url
                tokens.nextToken();
                tokens.nextToken();
                tokens.nextToken();
                String id = tokens.nextToken(); // continue: get id then ignore the rest
                videoInfo.setId(id);
            }
            // set url for the next download
            videoInfo.setUrl(url);

            // get img url from img.data-src
            String imgSrc = NCTUtils.getVideoImage(node);
            videoInfo.setImageUrl(imgSrc);
            videoInfo.setLength(NCTUtils.getVideoLength(node));
            videoInfo.setViews(NCTUtils.getVideoViews(node));

            videoInfo.setType(VideoType.NCTMOVIE);
        } else {
            videoInfo = null;
        }
        return videoInfo;
    }

    public static String getVideoTitle(TagNode node) throws XPatherException {
        Object[] tnodes;
        TagNode tnode;

        String title = "";
        tnodes = node.evaluateXPath(".//div[@class='bg-description']/h3");
        if (tnodes.length > 0) {
            tnode = (TagNode) tnodes[0];
            title = tnode.getText().toString().trim();
        }
        return title;
    }

    public static String getVideoImage(TagNode node) throws XPatherException {
        Object[] tnodes;
        tnodes = node.evaluateXPath(".//img");
        // The image source comes from data-src, not src, because the node's img holds its real URL
        // there.
        return tnodes.length > 0 ? ((TagNode) tnodes[0]).getAttributeByName("data-src")
                : "";
    }

    public static String getVideoLength(TagNode node) throws XPatherException {
        Object[] tnodes;
        TagNode tnode;

        String length = "";
        tnodes = node.evaluateXPath(".//span[@class='time-count']");
        if (tnodes.length > 0) {
            tnode = (TagNode) tnodes[0];
            length = tnode.getText().toString().trim();
        }
        return length;
    }

    public static String getVideoViews(TagNode node) throws XPatherException {

        String views = "";

        return views;
    }

    /**
     * Finds the media URL between location tags, or returns an empty string. vBlock is only a
     * test: if text exists between the video's id and a closing location tag, the location is read
     * up to the CDATA terminator, otherwise up to the closing tag.
     */
    public static String getVideoPath(VideoInfo video, String html) {
        String startBlock = video.getId();
        String endBlock = "</location>";
        String vBlock = Utils.GetLastTxtBtwn(html, startBlock, endBlock);
        String path;
        if (vBlock.length() > 0) {
            startBlock = "<location>";
            endBlock = "]]>";
            path = Utils.GetLastTxtBtwn(html, startBlock, endBlock);
        } else {
            startBlock = "<location>";
            endBlock = "</location>";
            path = Utils.GetLastTxtBtwn(html, startBlock, endBlock);
        }

        String extension, filename;
        if (path.length() > 0) {
            // Whitespace and any CDATA wrapper are stripped so that only the bare URL remains.
            path = path.trim().replace("<![CDATA[", "").replace("]]>", "");
            extension = Utils.getExtension(path);
            filename = video.getTitle();
            // The file name is the stored title plus the URL's extension, as given by
            // Utils.getExtension; a title of "Song" and an mp4 URL yield "Song.mp4".
            video.setFileName(filename + "." + extension);
        } else {
            path = "";
        }
        return path;
    }
}
