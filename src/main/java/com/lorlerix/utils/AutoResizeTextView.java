/*
 * Shrinks the text size one pixel at a time until the text fits the width inside the padding, and
 * recomputes whenever the view's size changes.
 */
package com.lorlerix.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView whose text size shrinks until the text fits the view's width.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * Lower bound in pixels: text still too wide at 12 px stays at 12 px, and text that starts
	 * below 12 px is left unchanged.
	 */
	private static final float MIN_TEXT_SIZE = 12;

	public AutoResizeTextView(Context context) {
		super(context);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Does nothing while the view has no width yet; it runs again once the size is known.
	 */
	public void resizeText() {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		paint.setTextSize(size);
		// Measuring on a copy of the paint leaves the view's own paint untouched until
		// setTextSize; 20 px text measuring 300 px in a 250 px width steps to 19, 18 and so on
		// until it fits or hits 12. The size is never increased.
		while (size > MIN_TEXT_SIZE && paint.measureText(text) > width) {
			size--;
			paint.setTextSize(size);
		}
		// COMPLEX_UNIT_PX because getTextSize and the loop work in pixels; the default unit would
		// scale the value again as sp.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resizeText();
	}
}
