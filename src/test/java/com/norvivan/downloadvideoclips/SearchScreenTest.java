/*
 * Drives MainActivity under Robolectric from the user's side. It covers the screen at start, the
 * keyword field's clear icon, the slide menu and its site list, searches against each site, paging
 * as the list scrolls to its end, and the ignored empty keyword. It also covers the keyword
 * history and its suggestions across a restart, clearing that history, and opening a local file
 * through FileDialog into PlayerActivity. Network results come from SiteServer, started once per
 * class. Asynchronous steps are awaited with Screens.idleUntil.
 */
package com.norvivan.downloadvideoclips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.lamerman.FileDialog;
import com.norvivan.downloadvideoclips.controls.ClearableEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	/**
	 * Each search below fetches from this server, so it must be up before any test runs.
	 */
	@BeforeClass
	public static void sites() throws Exception {
		SiteServer.start();
	}

	private MainActivity start() {
		// Every call builds a new activity through resume. Activities built this way share the
		// same database, which the restart test relies on.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startShowsTheSearchScreen() {
		MainActivity activity = start();
		assertEquals("Online Video Search", activity.getTitle().toString());
		assertTrue(activity.findViewById(R.id.txtKeyWord).isShown());
		assertTrue(activity.findViewById(R.id.btnSearch) instanceof ImageButton);
		assertTrue(activity.findViewById(R.id.btnSlideMenu).isShown());
		assertTrue(activity.findViewById(R.id.listview).isShown());
		assertNotNull(activity.findViewById(R.id.adView));

		// The keyword field's clear icon, at its end, empties it; a touch elsewhere does not.
		ClearableEditText field = (ClearableEditText) activity.findViewById(R.id.txtKeyWord);
		field.setText("abc");
		// At x = 1 the touch is far from the icon at the right end, so the text stays.
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 5, 0));
		assertEquals("abc", field.getText().toString());
		// At width - 2 the touch falls inside the icon zone, which starts at width minus right
		// padding minus icon width. An ACTION_UP there empties the field.
		field.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
		assertEquals("", field.getText().toString());
	}

	@Test
	public void slideMenuTogglesAndListsTheSites() {
		MainActivity activity = start();
		View menu = activity.findViewById(R.id.cboServer);
		// The spinner is hidden until the slide-menu button opens the menu. The home item closes
		// it again.
		assertFalse(menu.isShown());
		activity.findViewById(R.id.btnSlideMenu).performClick();
		assertTrue(menu.isShown());
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertFalse(menu.isShown());
		Spinner sites = (Spinner) menu;
		// The spinner order fixes the site indexes that Screens.search passes: 0, 1 and 2.
		assertEquals("Zing Video", sites.getItemAtPosition(0));
		assertEquals("Zing Movie", sites.getItemAtPosition(1));
		assertEquals("NhacCuaTui", sites.getItemAtPosition(2));
	}

	@Test
	public void searchFillsTheListFromEachSite() throws Exception {
		final MainActivity activity = start();
		Screens.search(activity, 0, "city");
		// The title becomes "Search " plus the chosen site's name, and one row is listed.
		Screens.idleUntil(() -> Screens.rows(activity) == 1);
		assertEquals("Search Zing Video", activity.getTitle().toString());
		// A field the site's page does not give shows as the label with nothing after it, such as
		// "VIEWS: " here.
		assertEquals("City Lights|LENGTH: 02:59|VIEWS: ", Screens.rowText(activity, 0));

		Screens.search(activity, 1, "ocean");
		Screens.idleUntil(() -> Screens.rows(activity) == 1);
		assertEquals("Search Zing Movie", activity.getTitle().toString());
		assertEquals("Ocean Eyes|LENGTH: |VIEWS: 4120", Screens.rowText(activity, 0));

		Screens.search(activity, 2, "blue sky");
		Screens.idleUntil(() -> Screens.rows(activity) == 1);
		assertEquals("Search NhacCuaTui", activity.getTitle().toString());
		assertEquals("Blue Sky|LENGTH: 04:02|VIEWS: ", Screens.rowText(activity, 0));

		Screens.search(activity, 2, "no such video");
		// The progress view is visible right after the search starts. Once it hides with no rows,
		// the empty result has been fully handled.
		assertTrue(activity.findViewById(R.id.progress).isShown());
		Screens.idleUntil(() -> !activity.findViewById(R.id.progress).isShown());
		assertEquals(0, Screens.rows(activity));

		// A new search while a page of the last one is on its way lists only the new keyword.
		Screens.search(activity, 0, "lights");
		// The "rain" search starts while "lights" may still be loading.
		Screens.search(activity, 0, "rain");
		// The wait covers both requests being served and at least one row being shown.
		Screens.idleUntil(() -> SiteServer.SERVED.contains("/tim-kiem/video.html?q=lights")
				&& SiteServer.SERVED.contains("/tim-kiem/video.html?q=rain") && Screens.rows(activity) > 0);
		// The extra half second and idle let any late reply to "lights" arrive. The list must
		// still hold only the single "rain" row.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Screens.rows(activity));
		assertEquals("Summer Love & Rain|LENGTH: 05:01|VIEWS: ", Screens.rowText(activity, 0));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilOneIsEmpty() throws Exception {
		final MainActivity activity = start();
		final View loadMore = activity.findViewById(R.id.load_more);
		Screens.search(activity, 0, "love");
		// Page 1 fits on the screen, so its end is in sight at once and page 2 follows.
		Screens.idleUntil(() -> Screens.rows(activity) == 4);
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Selecting the last of the four rows brings the list's end into view again, which asks
		// for page 3.
		list.setSelection(3);
		Screens.idleUntil(() -> SiteServer.SERVED.contains("/tim-kiem/video.html?q=love&p=3"));
		// Page 3 comes back empty, so the load-more view hides and paging stops.
		Screens.idleUntil(() -> !loadMore.isShown());
		// A second scroll to the end after the empty page must fetch nothing and add no rows.
		list.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loadMore.isShown());
		assertEquals(4, Screens.rows(activity));
		assertEquals("Summer Love & Rain|LENGTH: 05:01|VIEWS: ", Screens.rowText(activity, 3));
		List<String> pages = new ArrayList<String>();
		// Copies SERVED to an array before filtering. The three "love" pages must each have been
		// requested exactly once, in order.
		for (String served : SiteServer.SERVED.toArray(new String[0])) {
			if (served.startsWith("/tim-kiem/video.html?q=love")) {
				pages.add(served);
			}
		}
		assertEquals(Arrays.asList("/tim-kiem/video.html?q=love", "/tim-kiem/video.html?q=love&p=2",
				"/tim-kiem/video.html?q=love&p=3"), pages);
	}

	@Test
	public void emptyKeywordDoesNothing() {
		MainActivity activity = start();
		// With an empty keyword nothing is listed, no progress shows and no history entry is
		// written.
		Screens.search(activity, 0, "");
		assertEquals(0, Screens.rows(activity));
		assertFalse(activity.findViewById(R.id.progress).isShown());
		assertTrue(activity.dbHelper.getSearchHistory().isEmpty());
	}

	@Test
	public void keywordsAreStoredOnceAndSuggestedAfterARestart() throws Exception {
		MainActivity activity = start();
		// "Love" from the button and "LOVE" from the keyboard's search action are stored as one
		// entry, keeping the first spelling.
		Screens.search(activity, 0, "Love");
		ClearableEditText field = (ClearableEditText) activity.findViewById(R.id.txtKeyWord);
		field.setText("LOVE");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Love"), activity.dbHelper.getSearchHistory());

		Screens.search(activity, 0, "city");
		// History lists the newest keyword first.
		assertEquals(Arrays.asList("city", "Love"), activity.dbHelper.getSearchHistory());

		// The second activity reads the same stored history.
		final MainActivity again = start();
		final ClearableEditText keyword = (ClearableEditText) again.findViewById(R.id.txtKeyWord);
		keyword.setText("l");
		// Typing "l" filters the suggestions to the one stored keyword. The filtering runs
		// asynchronously, so the count is polled.
		Screens.idleUntil(() -> keyword.getAdapter().getCount() == 1);
		assertEquals("Love", keyword.getAdapter().getItem(0));
		// Robolectric keeps the window's visibility GONE, so the field can't open its list itself.
		keyword.showDropDown();
		// Picking the suggestion fills the field and runs the search, which lists the same four
		// "love" rows.
		shadowOf(again.getApplication()).getLatestListPopupWindow().performItemClick(0);
		Screens.idleUntil(() -> Screens.rows(again) == 4);
		assertEquals("Love", keyword.getText().toString());
	}

	@Test
	public void clearHistoryEmptiesTheTableAndTheSuggestions() {
		MainActivity activity = start();
		Screens.search(activity, 0, "city");
		activity.findViewById(R.id.btnSlideMenu).performClick();
		// The clear control sits in the slide menu, so the menu is opened first.
		activity.findViewById(R.id.btnClearHistory).performClick();
		assertEquals("History is cleared.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.dbHelper.getSearchHistory().isEmpty());
		// Clearing also empties the suggestion adapter, not just the table.
		assertEquals(0, ((ClearableEditText) activity.findViewById(R.id.txtKeyWord)).getAdapter().getCount());
	}

	@Test
	public void openPicksALocalVideoAndPlaysItWithoutSave() throws Exception {
		MainActivity activity = start();
		// The files are created empty. Only their names and extensions matter to the dialog.
		File root = Environment.getExternalStorageDirectory();
		assertTrue(new File(root, "movies").mkdirs());
		assertTrue(new File(root, "movies/trip.mkv").createNewFile());
		assertTrue(new File(root, "clip.MP4").createNewFile());
		assertTrue(new File(root, "notes.txt").createNewFile());

		shadowOf(activity).clickMenuItem(R.id.action_open);
		// The open item starts FileDialog for a result. That intent is built into a real dialog
		// activity.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, pick).setup().get();
		// notes.txt is left out, and the upper-case ".MP4" is still listed. Folders show with a
		// trailing "/".
		assertEquals(Arrays.asList("clip.MP4", "movies/"), items(dialog.getListView()));
		// Opening the folder lists its single ".mkv" file, and picking it sets RESULT_OK.
		shadowOf(dialog.getListView()).performItemClick(1);
		assertEquals(Arrays.asList("trip.mkv"), items(dialog.getListView()));
		shadowOf(dialog.getListView()).performItemClick(0);

		ShadowActivity picker = shadowOf(dialog);
		assertEquals(Activity.RESULT_OK, picker.getResultCode());
		// The dialog's result is passed back to MainActivity, which starts the player for the
		// chosen local path.
		shadowOf(activity).receiveResult(pick, picker.getResultCode(), picker.getResultIntent());
		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(new File(root, "movies/trip.mkv").getPath(),
				shadowOf((android.widget.VideoView) player.findViewById(R.id.videoplayer)).getVideoURIString());
		// A local file offers no save item.
		assertFalse(Screens.actionBarMenu(player.getWindow().getDecorView()).findItem(R.id.action_save).isVisible());
	}

	/**
	 * Copies the adapter's items so the whole list can be compared in one assertion.
	 */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			items.add(list.getAdapter().getItem(i));
		}
		return items;
	}
}
