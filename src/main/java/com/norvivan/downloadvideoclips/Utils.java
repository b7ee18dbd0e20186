/*
 * Turns a video page URL into a site type code and uses that code to pick per-site behaviour:
 * search URLs, host names and the XPath for search results, plus routing to the per-site helper
 * classes. getVideoInfo passes one search-result node to a site parser. getVideoPath passes a
 * fetched page to the matching site extractor. The code from GetVideoType is what the other
 * switches key on, and VideoInfo carries it through its type field into getVideoPath. Codes that
 * match no case fall to the YouTube branch, except in GetDomainName, which returns an empty host.
 * The class also holds small string helpers shared by the site classes.
 */
package com.norvivan.downloadvideoclips;

import android.webkit.MimeTypeMap;

import com.norvivan.downloadvideoclips.models.VideoInfo;
import com.norvivan.downloadvideoclips.utils.VideoType;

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
     * Same as the two-argument form with 0 as the fallback.
     */
    public static int parseInteger(String src) {
        return parseInteger(src, 0);
    }

    /**
     * Integer.valueOf throws for null, non-digit text or values outside int range, and the catch
     * then keeps defValue. So "42" gives 42, while "12a" and "2147483648" both give defValue.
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
     * Returns the text after the first occurrence of strStart, up to the next strEnd found after
     * it, or "" when either marker is absent. For "a[x]b[y]" with "[" and "]": start is 2, end is
     * 3, and the result is "x". The site extractors treat "" as not found.
     */
    public static String GetLastTxtBtwn(String strSource, String strStart,
                                        String strEnd) {
        String result = "";
        int start, end;

        if (strSource.indexOf(strStart) >= 0) {
            start = strSource.indexOf(strStart) + strStart.length();
            // The search starts after the start marker, so an end marker that appears earlier in
            // the source is ignored.
            end = strSource.indexOf(strEnd, start);

            if (end == -1)
                return result;

            result = strSource.substring(start, end);
        }
        return result;
    }

    /**
     * Returns whatever the site parser returns; the parsers shown return null when the node has no
     * title link, so callers must handle null. XPath errors propagate.
     */
    public static VideoInfo getVideoInfo(TagNode rootNode, int videoType)
            throws XPatherException {
        VideoInfo videoInfo = null;

        switch (videoType) {
            case VideoType.DAILYMOTION:
                videoInfo = DailyMotionUtils.getVideoInfo(rootNode);
                break;

            case VideoType.VIMEO:
                videoInfo = VimeoUtils.getVideoInfo(rootNode);
                break;

            case VideoType.METACAFE:
                videoInfo = MetacafeUtils.getVideoInfo(rootNode);
                break;

            case VideoType.ZINGPHIM:
                videoInfo = ZingPhimUtils.getVideoInfo(rootNode);
                break;

            case VideoType.ZINGVIDEO:
                videoInfo = ZingVideoUtils.getVideoInfo(rootNode);
                break;

            case VideoType.ZINGMOVIE:
                videoInfo = ZingMovieUtils.getVideoInfo(rootNode);
                break;

            case VideoType.NCTMOVIE:
                videoInfo = NCTUtils.getVideoInfo(rootNode);
                break;

            case VideoType.YOUTUBE:
            default:
                videoInfo = YoutubeUtils.getVideoInfo(rootNode);
                break;
        }

        return videoInfo;
    }

    /**
     * Case-sensitive substring tests run in this order and the first match wins. "nct" is tested
     * last, so any earlier site name in the URL takes precedence. No match leaves 0, which the
     * other methods route to their default branch.
     */
    public static int GetVideoType(String url) {
        int videoType = 0;

        if (url.contains("youtube")) {
            videoType = VideoType.YOUTUBE;
        } else if (url.contains("dailymotion")) {
            videoType = VideoType.DAILYMOTION;
        } else if (url.contains("vimeo")) {
            videoType = VideoType.VIMEO;
        } else if (url.contains("metacafe")) {
            videoType = VideoType.METACAFE;
        } else if (url.contains("zingphim")) {
            videoType = VideoType.ZINGPHIM;
        } else if (url.contains("zingvideo")) {
            videoType = VideoType.ZINGVIDEO;
        } else if (url.contains("zingmovie")) {
            videoType = VideoType.ZINGMOVIE;
        } else if (url.contains("nct")) {
            videoType = VideoType.NCTMOVIE;
        }

        return videoType;
    }

    /**
     * The three Zing types share one host; YouTube and unmatched codes give "".
     */
    public static String GetDomainName(int videoType) {
        String domain = "";

        switch (videoType) {
            case VideoType.DAILYMOTION:
                domain = "dailymotion.com";
                break;

            case VideoType.VIMEO:
                domain = "vimeo.com";
                break;

            case VideoType.METACAFE:
                domain = "metacafe.com";
                break;

            case VideoType.ZINGPHIM:
                domain = "tv.zing.vn";
                break;

            case VideoType.ZINGVIDEO:
                domain = "tv.zing.vn";
                break;

            case VideoType.ZINGMOVIE:
                domain = "tv.zing.vn";
                break;

            case VideoType.NCTMOVIE:
                domain = "v.nhaccuatui.com";
                break;

            case VideoType.YOUTUBE:
            default:
                domain = "";
                break;
        }

        return domain;
    }

    /**
     * Dailymotion, Vimeo, Metacafe and YouTube insert the keywords unchanged, with no URL encoding
     * in this method.
     */
    public static String GetSearchUrl(int videoType, String keywords, int page) {
        String searchUrl = "";

        switch (videoType) {
            case VideoType.DAILYMOTION:
                searchUrl = "http://www.dailymotion.com/relevance/search/"
                        + keywords;
                // Dailymotion always gets a page segment: "cats" with page 1 gives
                // ".../search/cats/1". Every other site adds a page parameter only when page is
                // above 1.
                searchUrl = searchUrl + "/" + String.valueOf(page);
                break;

            case VideoType.VIMEO:
                searchUrl = "http://vimeo.com/search?advanced=1&format=detail&q="
                        + keywords;

                if (page > 1) {
                    searchUrl = searchUrl + "&page=" + String.valueOf(page);
                }
                break;

            case VideoType.METACAFE:
                searchUrl = "http://www.metacafe.com/videos_about/" + keywords;

                if (page > 1) {
                    searchUrl = searchUrl + "/page-" + String.valueOf(page);
                }
                break;

            case VideoType.ZINGPHIM:
                // Double spaces are collapsed once and the remaining spaces become '+': "red  car
                // hd" becomes "red car hd" and then "red+car+hd".
                searchUrl = "http://tv.zing.vn/tim-kiem/movie.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case VideoType.ZINGVIDEO:
                searchUrl = "http://tv.zing.vn/tim-kiem/video.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case VideoType.ZINGMOVIE:
                searchUrl = "http://tv.zing.vn/tim-kiem/mv.html?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&p=" + String.valueOf(page);
                }
                break;

            case VideoType.NCTMOVIE:
                searchUrl = "http://v.nhaccuatui.com/tim-kiem/mv?q="
                        + keywords.replace("  ", " ").replace(" ", "+");

                if (page > 1) {
                    searchUrl = searchUrl + "&page=" + String.valueOf(page);
                }
                break;

            case VideoType.YOUTUBE:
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
     * The expressions are absolute and select each search-result item in a parsed page. The site
     * parsers then use ".//" paths relative to one such item. The three Zing types share one
     * expression.
     */
    public static String GetXPath(int videoType) {
        String xpath = "";

        switch (videoType) {
            case VideoType.DAILYMOTION:
                xpath = "//div[@class='js-list-list col-8']/div";
                break;

            case VideoType.VIMEO:
                xpath = "//div[@id='browse_content']/ol/li";
                break;

            case VideoType.METACAFE:
                xpath = "//ul[@id='Catalog1']/li";
                break;

            case VideoType.ZINGPHIM:
                xpath = "//div[@class='item']";
                break;

            case VideoType.ZINGVIDEO:
                xpath = "//div[@class='item']";
                break;

            case VideoType.ZINGMOVIE:
                xpath = "//div[@class='item']";
                break;

            case VideoType.NCTMOVIE:
                xpath = "//ul[@class='ul-select-show-slide']/li";
                break;

            case VideoType.YOUTUBE:
            default:
                xpath = "//div[@id='results']//ol/li";
                break;
        }

        return xpath;
    }

    /**
     * The html is the fetched page text, which the site helper searches for a direct media URL.
     * The YouTube and Zing helpers also set the file name on videoInfo as a side effect.
     * Exceptions propagate to the caller.
     */
    public static String getVideoPath(VideoInfo videoInfo, String html)
            throws Exception {
        String videoPath = "";
        int videoType = videoInfo.getType();

        switch (videoType) {
            case VideoType.DAILYMOTION:
                videoPath = DailyMotionUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.VIMEO:
                videoPath = VimeoUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.METACAFE:
                videoPath = MetacafeUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.ZINGPHIM:
                videoPath = ZingPhimUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.ZINGVIDEO:
                videoPath = ZingVideoUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.ZINGMOVIE:
                videoPath = ZingMovieUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.NCTMOVIE:
                videoPath = NCTUtils.getVideoPath(videoInfo, html);
                break;

            case VideoType.YOUTUBE:
            default:
                videoPath = YoutubeUtils.getVideoPath(videoInfo, html);
                break;
        }

        return videoPath;
    }

    /**
     * The whole path is URL-encoded so that spaces and other characters become percent escapes
     * before MimeTypeMap.getFileExtensionFromUrl reads it, and '+' is turned back into "%20". For
     * example, "My Clip.MP4" becomes "My%20Clip.MP4", then "MP4", then "mp4". If the encoding is
     * unavailable, the raw path is used.
     */
    public static String getExtension(String filePath) {
        String encoded;

        try {
            encoded = URLEncoder.encode(filePath, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            encoded = filePath;
        }

        String extension = MimeTypeMap.getFileExtensionFromUrl(encoded).toLowerCase();

        return extension;
    }
}
