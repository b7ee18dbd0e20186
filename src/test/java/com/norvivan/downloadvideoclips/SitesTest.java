/*
 * Checks the parsing in Utils against hand-written pages for each site type. The types covered are
 * result rows found through GetXPath and read by getVideoInfo, and stream addresses with file
 * names from getVideoPath. It also checks GetLastTxtBtwn, getExtension and GetSearchUrl on worked
 * inputs, and that DatabaseHelper keeps domain and keyword history apart, closes its cursors and
 * clears both. The pages are built in the tests, so they need no network.
 */
package com.norvivan.downloadvideoclips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norvivan.downloadvideoclips.models.VideoInfo;

import java.net.URLEncoder;
import java.util.Arrays;

import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {

	/** Reads the first result of a made search page as MainActivity does: Utils.GetXPath, then Utils.getVideoInfo. */
	private static VideoInfo first(int type, String page) throws Exception {
		// HtmlCleaner repairs the fragment into a TagNode tree. The type's XPath selects result
		// nodes, and only the first match is read.
		TagNode doc = new HtmlCleaner().clean(page);
		return Utils.getVideoInfo((TagNode) doc.evaluateXPath(Utils.GetXPath(type))[0], type);
	}

	private static String fields(VideoInfo v) {
		// Joins the listed fields with "|" so a whole result is checked in one comparison. Id and
		// file name are checked separately.
		return v.getTitle() + "|" + v.getUrl() + "|" + v.getImageUrl() + "|" + v.getLength() + "|" + v.getViews() + "|" + v.getType();
	}

	/**
	 * getVideoPath returns the stream address and also sets the file name on the VideoInfo. Both
	 * are checked here, the name by assertion and the address by the caller.
	 */
	private static String path(int type, String title, String id, String page, String fileName) throws Exception {
		VideoInfo video = new VideoInfo();
		video.setType(type);
		video.setTitle(title);
		video.setId(id);
		String path = Utils.getVideoPath(video, page);
		assertEquals(fileName, video.getFileName());
		return path;
	}

	@Test
	public void youtubeReadsResultsAndPicksTheStreamByItag() throws Exception {
		String list = "<div id='results'><ol><li><h3 class='yt-lockup-title'><a href='/watch?v=abc123'>Cats &amp; Dogs</a></h3>"
				+ "<span class='video-time'>3:07</span><ul class='yt-lockup-meta-info'><li>2 days ago</li><li>1,234 views</li></ul></li></ol></div>";
		// The relative link becomes a full watch address, and the thumbnail address is built from
		// the id abc123. "&amp;" in the title is decoded to "&".
		assertEquals("Cats & Dogs|http://www.youtube.com/watch?v=abc123|http://i3.ytimg.com/vi/abc123/default.jpg|3:07|1,234 views|1",
				fields(first(1, list)));
		// A result linking to a playlist, not a watch page, yields null.
		assertNull(first(1, list.replace("/watch?v=abc123", "/playlist?list=p1")));

		// MP4 before FLV before anything else, each group naming the file by its own extension.
		assertEquals("http://y/22?itag=22&x=1&signature=S22", path(1, "T", "", youtube(18, 22), "T.mp4"));
		assertEquals("http://y/34?itag=34&x=1&signature=S34", path(1, "T", "", youtube(5, 34), "T.flv"));
		assertEquals("http://y/43?itag=43&x=1&signature=S43", path(1, "T", "", youtube(43), "T.webm"));
		// A page with no stream map gives "" for both the address and the file name.
		assertEquals("", path(1, "T", "", "no map", ""));
	}

	private static String youtube(int... itags) throws Exception {
		StringBuilder map = new StringBuilder();
		for (int itag : itags) {
			map.append("url=").append(URLEncoder.encode("http://y/" + itag + "?itag=" + itag + "&x=1", "UTF-8"))
					.append("\\u0026sig=S").append(itag).append("\\u0026quality=q,");
		}
		return "ytplayer.config = {\"url_encoded_fmt_stream_map\": \"" + map + "\", \"x\": 1}";
	}

	@Test
	public void dailymotionReadsResultsAndTakesTheBestStreamThatIsNotNull() throws Exception {
		assertEquals("Surf & Sun|http://www.dailymotion.com/embed/video/x1|http://d/x1.jpg|1:02|99 views|2", fields(first(2,
				"<div class='js-list-list col-8'><div><a class='link' href='/video/x1'>Surf &amp; Sun</a><img class='preview' data-src='http://d/x1.jpg'>"
						+ "<div class='badge badge--duration'> 1:02 </div><div class='views foreground2'>99 views</div></div></div>")));
		// The null hd1080 entry is skipped and hd is taken over hq. The escaped slashes are
		// unescaped, and the file name is the address's last segment, "hd.mp4".
		assertEquals("http://d/hd.mp4", path(2, "T", "", "{\"stream_h264_hd1080_url\":null,\"stream_h264_hd_url\":\"http:\\/\\/d\\/hd.mp4\","
				+ "\"stream_h264_hq_url\":\"http:\\/\\/d\\/hq.mp4\",\"x\":1}", "hd.mp4"));
	}

	@Test
	public void vimeoMetacafeAndZingPhimReadResultsAndStreams() throws Exception {
		assertEquals("Night Ride|http://player.vimeo.com/video/123?autoplay=0|http://v/123.jpg|2:00|5 plays|3", fields(first(3,
				"<div id='browse_content'><ol><li><p class='title'><a href='/123'>Night Ride</a></p><img class='thumbnail thumbnail_med_wide' "
						+ "src='http://v/123.jpg'><div class='duration'>2:00</div><span class='plays'>5 plays</span></li></ol></div>")));
		// The address comes from the "url" key. No file name is set for this type.
		assertEquals("http://v/123.mp4", path(3, "T", "", "{\"url\":\"http://v/123.mp4\",\"height\":720}", ""));

		VideoInfo metacafe = first(4, "<ul id='Catalog1'><li><div class='ItemThumb'><a href='/watch/777/funny_cat/'><img src='http://m/777.jpg'>"
				+ "<span>0:45</span></a></div><h1 class='ItemTitle'><a href='/watch/777/funny_cat/'>Funny Cat</a></h1><span class='Views'>12 views</span></li></ul>");
		assertEquals("Funny Cat|http://www.metacafe.com/watch/777/funny_cat/|http://m/777.jpg|0:45|12 views|4", fields(metacafe));
		// The id is the number in the /watch/777/ path.
		assertEquals("777", metacafe.getId());
		// flashVars is URL-encoded once as a whole. The bracketed prefix is removed from the media
		// URL. "%2520" stays in the returned address, but the file name decodes the URL twice,
		// "%2520" to "%20" to a space, giving "funny cat.mp4".
		String flashVars = URLEncoder.encode("mediaData={\"highDefinitionMP4\":{\"mediaURL\":\"http:\\/\\/m\\/%5BFrom%20www.metacafe.com%5D%20funny%2520cat.mp4\",\"access\":1}}", "UTF-8");
		assertEquals("http://m/funny%2520cat.mp4", path(4, "T", "", "<object><param id='flashVars' value='" + flashVars + "'></object>", "funny cat.mp4"));

		// The length is the second span trimmed, "90 min". Views stay "" because the row has none.
		assertEquals("Phim|http://tv.zing.vn/phim/p1.html|http://z/p1.jpg|90 min||5", fields(first(5,
				"<div class='item'><img class='img-class s225x330' src='http://z/p1.jpg'><div class='box-description'><h3><a href='/phim/p1.html'>Phim</a></h3>"
						+ "<div class='info-detail'><span>HD</span><span> 90 min </span></div></div></div>")));
		// The source marked video/mp4 gives the address, and the file name is the title plus
		// ".mp4".
		assertEquals("http://z/p1.mp4", path(5, "Phim", "", "<video><source src=\"http://z/p1.mp4\" type=\"video/mp4\"></video>", "Phim.mp4"));
	}

	@Test
	public void nhacCuaTuiReadsBothLocationForms() throws Exception {
		// The CDATA form is used when the track's key matches the id. A bare location also works,
		// and its extension names the file. A track with no location gives "".
		assertEquals("http://n/1.mp4", path(8, "T", "ID1", "<track><key>ID1</key><location><![CDATA[http://n/1.mp4]]></location></track>", "T.mp4"));
		assertEquals("http://n/2.flv", path(8, "T", "ID2", "<track><location>http://n/2.flv</location></track>", "T.flv"));
		assertEquals("", path(8, "T", "ID3", "<track></track>", ""));
	}

	@Test
	public void textBetweenMarkersExtensionsAndSearchAddresses() {
		// Despite the name, the first bracketed text "x" is returned, not "y". A missing start or
		// end marker gives "".
		assertEquals("x", Utils.GetLastTxtBtwn("a[x]b[y]", "[", "]"));
		assertEquals("", Utils.GetLastTxtBtwn("abc", "[", "]"));
		assertEquals("", Utils.GetLastTxtBtwn("a[bc", "[", "]"));
		assertEquals("hi", Utils.GetLastTxtBtwn("say \"hi\" now", "\"", "\""));
		// The extension is lower-cased, and the space in the path does not matter.
		assertEquals("mp4", Utils.getExtension("/sdcard/my clip.MP4"));

		// The double space collapses into a single "+", and page 1 adds no page parameter. The
		// later lines show each type's own page form: "&p=2", "&page=2", a trailing "/1" or
		// "page-3".
		assertEquals("http://tv.zing.vn/tim-kiem/video.html?q=a+b", Utils.GetSearchUrl(6, "a  b", 1));
		assertEquals("http://tv.zing.vn/tim-kiem/mv.html?q=a&p=2", Utils.GetSearchUrl(7, "a", 2));
		assertEquals("http://v.nhaccuatui.com/tim-kiem/mv?q=a&page=2", Utils.GetSearchUrl(8, "a", 2));
		assertEquals("http://www.dailymotion.com/relevance/search/cats/1", Utils.GetSearchUrl(2, "cats", 1));
		assertEquals("http://www.metacafe.com/videos_about/x/page-3", Utils.GetSearchUrl(4, "x", 3));
	}

	@Test
	public void domainHistoryIsKeptApartFromKeywordsAndClearedWithThem() {
		// DatabaseHelper opens on the application context, so the lists persist for the whole
		// test.
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		db.InsertDomainHistory("tv.zing.vn");
		db.InsertSearchHistory("love");
		// Reading either list leaves no cursor open.
		int open = ShadowCloseGuard.getErrors().size();
		assertEquals(Arrays.asList("tv.zing.vn"), db.getDomainHistory());
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		assertEquals(Arrays.asList("love"), db.getSearchHistory());
		assertEquals(open, ShadowCloseGuard.getErrors().size());
		// A single clearHistory call empties both the domain list and the keyword list.
		db.clearHistory();
		assertTrue(db.getDomainHistory().isEmpty() && db.getSearchHistory().isEmpty());
	}
}
