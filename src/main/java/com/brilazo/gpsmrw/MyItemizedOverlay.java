package com.brilazo.gpsmrw;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.brilazo.extraclass.PointDetall;

import java.util.ArrayList;

/**
 * Extension of BalloonItemizedOverlay holding the markers shown on the map.
 */
public class MyItemizedOverlay extends BalloonItemizedOverlay<OverlayItem> {

	private double latOr;
	private double lonOr;

	/**
	 * Backing list for the items. After every change populate() must run so ItemizedOverlay
	 * re-reads size() and createItem().
	 */
	private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

	/**
	 * Create the overlay.
	 * @param defaultMarker - The {@link Drawable} used as default marker, bounded on its center.
	 * @param mapView - The view upon which the overlay items are to be drawn.
	 */
	public MyItemizedOverlay(Drawable defaultMarker, MapView mapView) 
	{
		super(boundCenter(defaultMarker), mapView);
	}
	
	/**
	 * Only overlay and d are used. The marker is bounded on its center so it is drawn centered on
	 * the point.
	 */
	public void addOverlay(OverlayItem overlay,Drawable d,PointDetall point,String distancia,Context context) 
	{
		overlay.setMarker(boundCenter(d));
		m_overlays.add(overlay);
		populate();
	}

	public void delOverlays()
	{
		// The balloon is hidden before clearing so it does not stay open over a removed item.
		hideBalloon();
		m_overlays.clear();
		populate();
	}
	
	/**
	 * Re-populates the overlay with the current items.
	 */
	public void setPopulate() 
	{
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) 
	{
		return m_overlays.get(i);
	}

	public int size() 
	{
		return m_overlays.size();
	}
	
	/**
	 * latOr and lonOr are 0.0 until set. A null argument throws NullPointerException when unboxed.
	 */
	public void setLat(Double lat)
	{
		this.latOr=lat;
	}
	public Double getLat()
	{
		return this.latOr;
	}
	public void setLon(Double lon)
	{
		this.lonOr=lon;
	}
	public Double getLon()
	{
		return this.lonOr;
	}

	@Override
	protected boolean onBalloonTap(int index, OverlayItem item) {
		
		hideBalloon();
		return true;
	}

}
