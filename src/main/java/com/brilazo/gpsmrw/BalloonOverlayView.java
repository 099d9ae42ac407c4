package com.brilazo.gpsmrw;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.brilazo.mrw.R;

/**
 * A view representing a MapView marker information balloon.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout { 

	private LinearLayout layout;
	private TextView title;
	private TextView snippet;

	/**
	 * Create a new BalloonOverlayView.
	 * 
	 * @param context - The activity context.
	 * @param balloonBottomOffset - The bottom padding (in pixels) to be applied
	 * when rendering this view.
	 */

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// Right and bottom padding are given in dp and converted to pixels. The caller's bottom
		// offset is already in pixels and is added unchanged.
		setPadding(10, 0, convertDpToPx(110), convertDpToPx(13) + balloonBottomOffset);
		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into layout returns layout itself, so the ids below are looked up inside it.
		View v = inflater.inflate(R.layout.balloon_overlay, layout);		
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		ImageView close=(ImageView)v.findViewById(R.id.close_img_button);
		close.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// Close hides only the inner layout while the frame stays attached. setData makes
		    	// it visible again.
		    	layout.setVisibility(View.GONE);
		    }
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;
		addView(layout, params);
	}
	/**
	 * Converts dp to whole pixels, truncating: 13 dp at density 1.5 gives 19.5, returned as 19.
	 */
	private int convertDpToPx(int dp)
	{
		Resources r = getResources();
		float px= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
		return (int) px;
	}

	/**
	 * Sets the view data from a given overlay item.
	 * 
	 * @param item - The overlay item containing the relevant view data 
	 * (title and snippet). 
	 */
	public void setData(Item item) {		
		layout.setVisibility(VISIBLE);
		// A null title or snippet hides its TextView so it takes no space.
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			title.setVisibility(GONE);
		}
		if (item.getSnippet() != null) {
			snippet.setVisibility(VISIBLE);
			snippet.setText(item.getSnippet());
		} else {
			snippet.setVisibility(GONE);
		}
	}
}
