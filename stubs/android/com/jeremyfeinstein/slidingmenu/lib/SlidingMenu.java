/*
 * Stand-in for the SlidingMenu library, which no registry serves: a small working menu that lies
 * over the left part of the content, beside a shadow, and that toggle() shows and hides. It has
 * no drag, so the fade and the touch mode are taken and not used.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends LinearLayout {
	private final FrameLayout behind;
	private final View shadow;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		addView(behind, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		shadow = new View(context);
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/** The width of the content that stays in sight at the right while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resId), 0);
	}

	public void setFadeDegree(float degree) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void toggle() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
