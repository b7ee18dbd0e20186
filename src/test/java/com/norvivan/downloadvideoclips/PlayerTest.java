/*
 * Drives PlayerActivity under Robolectric in three ways: from a tapped search row in MainActivity,
 * from a VideoInfo passed as the "VIDEO" extra, and from an ACTION_VIEW link. It checks the stream
 * URI set on the VideoView, the title and the error toasts. It also checks saving through
 * DownloadManager with its cleaned file names, the timed action bar, playback across pause and
 * stop, and removal of the download-complete receiver on destroy. Searches and page reads need
 * SiteServer running, so it is started once per class. The looper is then advanced with
 * Screens.idleUntil until the asynchronous results arrive.
 */
package com.norvivan.downloadvideoclips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.norvivan.downloadvideoclips.models.VideoInfo;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Runs once before any test in the class. Each test that searches or reads a page needs the
	 * server to be up already.
	 */
	@BeforeClass
	public static void sites() throws Exception {
		SiteServer.start();
	}

	/**
	 * The shadow exposes the URI string given to the VideoView and its playback state, neither of
	 * which the real view reports.
	 */
	private static ShadowVideoView video(PlayerActivity player) {
		return shadowOf((VideoView) player.findViewById(R.id.videoplayer));
	}

	/** Searches, taps the first row and plays what it opens. */
	private static PlayerActivity playFirstRow(int site, String keyword) throws Exception {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before the search.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.search(main, site, keyword);
		// Results arrive on callbacks, so the row count is polled instead of read at once.
		Screens.idleUntil(() -> Screens.rows(main) > 0);
		shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(0);
		// The row tap only records a started intent. That intent is then built into a real
		// PlayerActivity.
		return play(shadowOf(main).getNextStartedActivity());
	}

	private static PlayerActivity play(Intent intent) {
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	private static PlayerActivity playPage(String url) {
		// Only the type (6) and the URL are set. With no stream URL given, the player must fetch
		// and read the page itself.
		VideoInfo video = new VideoInfo();
		video.setType(6);
		video.setUrl(url);
		return play(new Intent().putExtra("VIDEO", video));
	}

	@Test
	public void aTappedRowPlaysTheStreamThatItsPageNames() throws Exception {
		final PlayerActivity zing = playFirstRow(0, "city");
		Screens.idleUntil(() -> video(zing).getVideoURIString() != null);
		assertEquals("http://tv.zing.vn/media/1006.mp4", video(zing).getVideoURIString());
		assertEquals("City Lights", zing.getTitle().toString());

		final PlayerActivity nct = playFirstRow(2, "blue");
		Screens.idleUntil(() -> video(nct).getVideoURIString() != null);
		assertEquals("http://v.nhaccuatui.com/media/3003.mp4", video(nct).getVideoURIString());

		// A search-results address, not a video page, ends in the short toast "Cannot open the
		// video".
		playPage("http://tv.zing.vn/tim-kiem/video.html?q=city");
		Screens.idleUntil(() -> "Cannot open the video".equals(ShadowToast.getTextOfLatestToast()));
		// A video page with no stream ends in the longer toast that asks the user to go back.
		playPage("http://tv.zing.vn/video/none.html");
		Screens.idleUntil(() -> "Cannot open the video. Please go back try again.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aViewLinkPlays() {
		// An ACTION_VIEW link is played directly and needs no polling. The link itself becomes the
		// title, as the second assertion shows.
		PlayerActivity player = play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://v.nhaccuatui.com/media/3001.mp4")));
		assertEquals("http://v.nhaccuatui.com/media/3001.mp4", video(player).getVideoURIString());
		assertEquals("http://v.nhaccuatui.com/media/3001.mp4", player.getTitle().toString());
	}

	/** Saves what plays and answers Yes; returns what DownloadManager was asked for. */
	private static DownloadManager.Request download(PlayerActivity player) {
		// Opens the save item, checks that the confirmation is titled "Download?" and presses its
		// positive button. The looper then runs whatever the press queued. The result is the last
		// request the shadow DownloadManager recorded, and the tests below expect null when
		// nothing was queued.
		shadowOf(player).clickMenuItem(R.id.action_save);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Download?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DownloadManager dm = (DownloadManager) player.getSystemService(Context.DOWNLOAD_SERVICE);
		return shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1);
	}

	@Test
	public void saveQueuesTheStreamUnderTheCleanedNameAndReportsTheEnd() throws Exception {
		// Saving before the page is read, or a link that DownloadManager can't fetch, queues nothing.
		assertNull(download(playPage("http://tv.zing.vn/video/none.html")));
		assertNull(download(play(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/external/video/1")))));
		assertEquals("Cannot download the video", ShadowToast.getTextOfLatestToast());

		final PlayerActivity player = playFirstRow(1, "ocean");
		Screens.idleUntil(() -> video(player).getVideoURIString() != null);
		// The show-downloads item stays hidden until a download has been queued. It is checked
		// again after the download.
		assertFalse(Screens.actionBarMenu(player.getWindow().getDecorView()).findItem(R.id.action_show).isVisible());
		DownloadManager.Request request = download(player);
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The destination is the public Downloads folder plus the title and the stream's
		// extension: "Ocean Eyes" + ".mp4".
		assertEquals(new File(downloads, "Ocean Eyes.mp4").getPath(), shadowOf(request).getDestination().getPath());
		assertEquals("http://tv.zing.vn/media/2003.mp4", shadowOf(request).getUri().toString());
		assertTrue(Screens.actionBarMenu(player.getWindow().getDecorView()).findItem(R.id.action_show).isVisible());

		shadowOf(player).clickMenuItem(R.id.action_show);
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(player).getNextStartedActivity().getAction());
		// The completion toast needs both steps: the request must first report success, and then
		// the completion broadcast is sent and the looper run.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		player.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Downloaded to: "));

		// A name is kept one entry inside the folder: "/" and ".." are cleaned.
		assertEquals(new File(downloads, "a_b.mp4").getPath(), shadowOf(download(
				play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://h/a%2Fb.mp4"))))).getDestination().getPath());
		// The last segment ".." becomes "__", one underscore per dot. It gets no ".mp4" because
		// the link has no extension.
		assertEquals(new File(downloads, "__").getPath(), shadowOf(download(
				play(new Intent(Intent.ACTION_VIEW, Uri.parse("http://h/v/.."))))).getDestination().getPath());
	}

	private static void touch(View view) {
		// One ACTION_DOWN at (10, 10) counts as a tap on the video for the action bar toggle.
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	@Test
	public void aTouchShowsTheBarForFiveSecondsAndPlaybackFollowsTheActivity() {
		ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://v.nhaccuatui.com/media/3002.mp4"))).setup();
		PlayerActivity player = controller.get();
		View videoView = player.findViewById(R.id.videoplayer);
		// The action bar starts hidden and a tap shows it.
		assertFalse(player.getSupportActionBar().isShowing());
		touch(videoView);
		assertTrue(player.getSupportActionBar().isShowing());
		// Still shown at 4900 ms and gone by 5100 ms, so the bar hides about five seconds after
		// the tap that showed it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(player.getSupportActionBar().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(player.getSupportActionBar().isShowing());
		// A second tap hides a shown bar, so two taps in a row leave it hidden.
		touch(videoView);
		touch(videoView);
		assertFalse(player.getSupportActionBar().isShowing());

		// Calling the prepared listener by hand starts playback. Pausing the activity then pauses
		// the video, and stopping it stops the video even after a manual start.
		video(player).getOnPreparedListener().onPrepared(null);
		assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
		controller.pause();
		assertEquals(ShadowVideoView.PAUSE, video(player).getCurrentVideoState());
		((VideoView) videoView).start();
		controller.stop();
		assertEquals(ShadowVideoView.STOP, video(player).getCurrentVideoState());

		// The home item finishes the activity. The DOWNLOAD_COMPLETE receiver stays registered
		// through that and is gone only after destroy.
		shadowOf(player).clickMenuItem(android.R.id.home);
		assertTrue(player.isFinishing());
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		assertTrue(shadowOf(player.getApplication()).hasReceiverForIntent(done));
		controller.destroy();
		assertFalse(shadowOf(player.getApplication()).hasReceiverForIntent(done));
	}
}
