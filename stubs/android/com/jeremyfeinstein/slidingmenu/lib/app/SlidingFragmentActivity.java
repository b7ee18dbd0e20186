/*
 * Stand-in for the SlidingMenu library's activity, which no registry serves: an ActionBarSherlock
 * fragment activity whose behind view is laid in the window's content, over the activity's own
 * layout, inside a SlidingMenu.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
	private SlidingMenu slidingMenu;

	/** Call after setContentView, which replaces what the content holds. */
	public void setBehindContentView(int layoutResID) {
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
		((ViewGroup) findViewById(android.R.id.content)).addView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
