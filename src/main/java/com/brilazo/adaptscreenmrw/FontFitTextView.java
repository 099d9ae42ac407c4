package com.brilazo.adaptscreenmrw;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView whose text size is capped by setMaxSize and shrinks until the text fits
 * its width.
 */
public class FontFitTextView extends TextView {

	// Both stay 0 while TextView's constructor runs: no size asked for yet, and no cap.
	private float requestedPx;
	private float maxPx;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestedPx = getTextSize();
	}

	/**
	 * Caps the text size, in sp like setTextSize(float).
	 */
	public void setMaxSize(float maxSize) {
		maxPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSize, getResources().getDisplayMetrics());
		refitText(getWidth());
	}

	@Override
	public void setTextSize(int unit, float size) {
		requestedPx = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		refitText(getWidth());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		refitText(w);
	}

	private void refitText(int width) {
		float size = requestedPx > 0 ? requestedPx : getTextSize();
		if (maxPx > 0) {
			size = Math.min(size, maxPx);
		}
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available > 0) {
			String text = getText().toString();
			getPaint().setTextSize(size);
			while (size > 1 && getPaint().measureText(text) > available) {
				size -= 1;
				getPaint().setTextSize(size);
			}
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
