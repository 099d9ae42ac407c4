package com.brilazo.gpsmrw;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class OnMoveOverlay extends Overlay {
	
	//true while the user is dragging the map
	protected static boolean isMapMoving = false;
	
	//notified when the map has finished moving
	private OnMapMoveListener eventListener = null;
	
	/**
	 * Set when a move ends; the listener is notified on the next draw.
	 */
	protected boolean refresh = false;	
	

		public interface OnMapMoveListener {				
			void mapMovingFinishedEvent();
		}
	/**
	 * @param eventLis the eventlistener to listen for the moving finished events
	 */	
	public OnMoveOverlay(OnMapMoveListener eventLis) {
		this.eventListener  = eventLis; 
	}

	public static void setMapMoving(boolean move){
		isMapMoving = move;
	}
	  
	@Override
	public boolean onTouchEvent(MotionEvent ev, MapView mapa) {
		// ACTION_UP is checked before ACTION_MOVE, so a lift ends a move only if a move was seen
		// earlier. Plain taps never set refresh.
		super.onTouchEvent (ev, mapa);
		if(ev.getAction() == MotionEvent.ACTION_UP){
			Log.v("Mapa","MotionEvent.ACTION_UP");
			if (isMapMoving){
				refresh=true;
			}
		}
		if(ev.getAction() == MotionEvent.ACTION_MOVE)
			isMapMoving = true;
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
			Log.v("Mapa","MotionEvent.ACTION_DOWN");
		Log.v("Mapa","MotionEvent="+ev.getAction());
		// Returning false lets the map keep handling the touch for panning and zooming.
		return false;
	}
  
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		//reset the moving state and notify the listener once
		if (refresh) {
			isMapMoving = false;
			refresh = false;
			Log.v("Mapa","refresh");
				Log.v("Mapa","map moving event");
				eventListener.mapMovingFinishedEvent();
		}
	}
}
