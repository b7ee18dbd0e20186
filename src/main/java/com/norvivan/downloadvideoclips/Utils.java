package com.norvivan.downloadvideoclips;

import android.webkit.MimeTypeMap;

import com.norvivan.downloadvideoclips.models.VideoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.XPatherException;

/*
 Video type codes:
 1 YouTube, 2 Dailymotion, 3 Vimeo, 4 Metacafe,
 5 Zing Phim, 6 Zing Video, 7 Zing Movie, 8 NhacCuaTui
 */

public class Utils {
    /**
     * Returns 0 when src is not a plain decimal int.
     */
    public static int parseInteger(String src) {
        return parseInteger(src, 0);
    }

    /**
     * Any parse failure yields defValue, including null, a blank string or a value outside int
     * range. For example, "12a" with default 5 gives 5.
     */
    public static int parseInteger(String src, int defValue) {
        int result = defValue;

        try {
            result = Integer.valueOf(src);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the text after the first strStart, up to the next strEnd after it. Returns "" when
     * either marker is missing. For example, ("a[x]b[y]", "[", "]") gives "x".
     */
    public static String GetLastTxtBtwn(String strSource, String strStart,
                                        String strEnd) {
        String result = "";
        int start, end;

        if (strSource.indexOf(strStart) >= 0) {
            start = strSource.indexOf(strStart) + strStart.length();
            // The search for the end marker starts past the start marker, so equal markers such as
            // "\"" cannot match the same character.
            end = strSource.indexOf(strEnd, start);

            if (end == -1)
                return result;

            result = strSource.substring(start, end);
        }
        return result;
    }

    /**
     * Builds a VideoInfo from one result node using the helper for videoType. Code 0 and unknown
     * codes use the YouTube parser. Helpers return null for nodes they cannot read.
     */
    public static VideoInfo getVideoInfo(TagNode rootNode, int videoType)
            throws XPatherException {
        VideoInfo videoInfo = null;

        switch (videoType) {
            case 2:
                videoInfo = DailyMotionUtils.getVideoInfo(rootNode);
                break;

            case 3:
                videoInfo = VimeoUtils.getVideoInfo(rootNode);
                break;

            case 4:
                videoInfo = MetacafeUtils.getVideoInfo(rootNode);
                break;

            case 5:
                videoInfo = ZingPhimUtils.getVideoInfo(rootNode);
                break;

            case 6:
                videoInfo = ZingVideoUtils.getVideoInfo(rootNode);
                break;

            case 7:
                videoInfo = ZingMovieUtils.getVideoInfo(rootNode);
                break;

            case 8:
                videoInfo = NCTUtils.getVideoInfo(rootNode);
                break;

            case 1:
            default:
                videoInfo = YoutubeUtils.getVideoInfo(rootNode);
                break;
        }

        return videoInfo;
    }

    public static int GetVideoType(String url) {
        int videoType = 0;

        if (url.contains("youtube")) {
            videoType = 1;
        } else if (url.contains("dailymotion")) {
            videoType = 2;
        } else if (url.contains("vimeo")) {
            videoType = 3;
        } else if (url.contains("metacafe")) {
            videoType = 4;
        } else if (url.contains("zingphim")) {
            videoType = 5;
        } else if (url.contains("zingvideo")) {
            videoType = 6;
        } else if (url.contains("zingmovie")) {
            videoType = 7;
        } else if (url.contains("nct")) {
            videoType = 8;
        }

        return videoType;
    }

    /**
     * YouTube and unknown codes give an empty domain. Codes 5 to 7 share one host.
     */
    public static String GetDomainName(int videoType) {
        String domain = "";

        switch (videoType) {
            case 2:
                domain = "dailymotion.com";
                break;

            case 3:
                domain = "vimeo.com";
                break;

            case 4:
                domain = "metacafe.com";
                break;

            case 5:
                domain = "tv.zing.vn";
                break;

            case 6:
                domain = "tv.zing.vn";
                break;

            case 7:
                domain = "tv.zing.vn";
                break;

            case 8:
                domain = "v.nhaccuatui.com";
                break;

            case 1:
            default:
                domain = "";
                break;
        }

        return domain;
    }

    /**
     * Codes 1 to 4 insert keywords as given, so the caller must encode them. Codes 5 to 8 only
     * turn spaces into '+'. A page of 1 or lower adds no page part, except for Dailymotion.
     */
    public static String GetSearchUrl(int videoType, String keywords, int page) {
        String searchUrl = "";

        switch (videoType) {
            case 2:
                searchUrl = "http://www.dailymotion.com/relevance/search/"
                        + keywords;
                // Dailymotion always carries the page in the path. For example, "cats" on page 1
                // gives ".../search/cats/1".
                searchUrl = searchUrl + "/" + String.valueOf(page);
                break;

            case 3:
                searchUrl = "http://vimeo.com/search?advanced=1&format=detail&q="
                        + keywords;

                if (page > 1) {
                    searchUrl = searchUrl + "&page=" + String.valueOf(page);
                }
                break;

            case 4:
                searchUrl = "http://www.metacafe.com/videos_about/" + keywords;

                if (page > 1) {
                    searchUrl = searchUrl + "/page-" + String.valueOf(page);
                }
                break;

            case 5:
                // The double-space replace runs once, so "a   b" (three spaces) becomes "a++b".
                searchUrl = "http://tv.zing.vn/tim-kiem/movie.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case 6:
                searchUrl = "http://tv.zing.vn/tim-kiem/video.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case 7:
                searchUrl = "http://tv.zing.vn/tim-kiem/mv.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case 8:
                searchUrl = "http://v.nhaccuatui.com/tim-kiem/mv?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&page=" + String.valueOf(page);
                }
                break;

            case 1:
            default:
                searchUrl = "http://www.youtube.com/results?search_query="
                        + keywords;

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;
        }

        return searchUrl;
    }

    /**
     * Selects one node per search result. Each node is then passed to getVideoInfo with the same
     * code. Codes 5 to 7 share one page layout.
     */
    public static String GetXPath(int videoType) {
        String xpath = "";

        switch (videoType) {
            case 2:
                xpath = "//div[@class='js-list-list col-8']/div";
                break;

            case 3:
                xpath = "//div[@id='browse_content']/ol/li";
                break;

            case 4:
                xpath = "//ul[@id='Catalog1']/li";
                break;

            case 5:
                xpath = "//div[@class='item']";
                break;

            case 6:
                xpath = "//div[@class='item']";
                break;

            case 7:
                xpath = "//div[@class='item']";
                break;

            case 8:
                xpath = "//ul[@class='ul-select-show-slide']/li";
                break;

            case 1:
            default:
                xpath = "//div[@id='results']//ol/li";
                break;
        }

        return xpath;
    }

    /**
     * Dispatches on the type stored in videoInfo; unknown types use the YouTube extractor. Helpers
     * return "" when no stream is found and may set the file name on videoInfo.
     */
    public static String getVideoPath(VideoInfo videoInfo, String html)
            throws Exception {
        String videoPath = "";
        int videoType = videoInfo.getType();

        switch (videoType) {
            case 2:
                videoPath = DailyMotionUtils.getVideoPath(videoInfo, html);
                break;

            case 3:
                videoPath = VimeoUtils.getVideoPath(videoInfo, html);
                break;

            case 4:
                videoPath = MetacafeUtils.getVideoPath(videoInfo, html);
                break;

            case 5:
                videoPath = ZingPhimUtils.getVideoPath(videoInfo, html);
                break;

            case 6:
                videoPath = ZingVideoUtils.getVideoPath(videoInfo, html);
                break;

            case 7:
                videoPath = ZingMovieUtils.getVideoPath(videoInfo, html);
                break;

            case 8:
                videoPath = NCTUtils.getVideoPath(videoInfo, html);
                break;

            case 1:
            default:
                videoPath = YoutubeUtils.getVideoPath(videoInfo, html);
                break;
        }

        return videoPath;
    }

    /**
     * getFileExtensionFromUrl returns "" for names containing characters it rejects, such as
     * spaces, so the path is percent-encoded first. '.' is left unencoded, so the extension
     * survives.
     */
    public static String getExtension(String filePath) {
        String encoded;

        try {
            // URLEncoder writes spaces as '+', which become "%20" here. For example, "my clip.MP4"
            // becomes "my%20clip.MP4", giving "mp4".
            encoded = URLEncoder.encode(filePath, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw path. UTF-8 is always supported, so this branch is not
            // expected to run.
            encoded = filePath;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(encoded).toLowerCase();

        return extension;
    }
}
