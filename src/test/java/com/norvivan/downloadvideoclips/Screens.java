/*
 * Helpers shared by the screen tests. idleUntil pumps the main looper in real time until a
 * condition holds, search drives the slide-menu spinner, keyword field and search button,
 * actionBarMenu finds the action bar's menu in the view tree, and rows and rowText read the result
 * list.
 */
package com.norvivan.downloadvideoclips;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ActionMenuView;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the main looper until AQuery's callbacks arrive, and searches as a user does. */
final class Screens {

	/**
	 * Polls for at most 15 seconds of wall-clock time. Each round advances the main looper by 10
	 * ms, checks the condition, then sleeps 10 ms so background fetches can post their callbacks.
	 * If the time runs out, the test fails with "timed out". An exception thrown by the condition
	 * propagates to the test.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (done.call()) {
				return;
			}
		}
		fail("timed out");
	}

	/** Picks the site in the slide menu, types the keyword and taps the search button. */
	static void search(MainActivity activity, int site, String keyword) {
		((Spinner) activity.findViewById(R.id.cboServer)).setSelection(site);
		((TextView) activity.findViewById(R.id.txtKeyWord)).setText(keyword);
		// The site index selects the spinner position: 0, 1 or 2 in the order
		// slideMenuTogglesAndListsTheSites checks.
		activity.findViewById(R.id.btnSearch).performClick();
	}

	/** The menu that the platform's action bar holds for the activity. */
	static Menu actionBarMenu(View view) {
		// Searches the view tree depth first and returns the menu of the first ActionMenuView
		// found. It returns null when the tree holds none.
		if (view instanceof ActionMenuView) {
			return ((ActionMenuView) view).getMenu();
		}
		// The instanceof test sits in the loop condition, so a leaf view ends the loop at once and
		// yields null.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			Menu menu = actionBarMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	static int rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Before the first search the list has no adapter, and that counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static String rowText(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Builds a fresh row with no view to reuse and joins title, length and views with "|". For
		// example, the first "city" result reads "City Lights|LENGTH: 02:59|VIEWS: ".
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.text_title)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.text_length)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.text_views)).getText();
	}
}
