package com.norvivan.downloadvideoclips.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * The keyword field: an AutoCompleteTextView with a clear icon at its end, shown while it holds
 * text. A touch on the icon empties the field.
 */
public class ClearableEditText extends AutoCompleteTextView {
	private Drawable clearIcon;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		clearIcon = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		showClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The super constructor sets text before clearIcon exists.
		if (clearIcon != null) {
			showClearIcon();
		}
	}

	private void showClearIcon() {
		setCompoundDrawables(null, null, length() > 0 ? clearIcon : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setText("");
			}
			return true;
		}

		return super.onTouchEvent(event);
	}
}
