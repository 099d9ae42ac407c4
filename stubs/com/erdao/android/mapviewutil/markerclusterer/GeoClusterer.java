/*
 * Stand-in for the mapviewutil marker clusterer, which no registry serves. redraw() groups the
 * items whose places on the map's screen lie within GRID_DP of a group's first item. A group of
 * several is drawn with the first MarkerBitmap and its count; a lone item with the MarkerBitmap at
 * its tipo. Each marker is an overlay of the MapView.
 */
package com.erdao.android.mapviewutil.markerclusterer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.erdao.android.mapviewutil.GeoItem;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class GeoClusterer {
	static final int GRID_DP = 40;
	private final MapView mapView;
	private final List<MarkerBitmap> markerBitmaps;
	private final float density;
	private final List<GeoItem> items = new ArrayList<GeoItem>();
	private final List<ClusterMarker> markers = new ArrayList<ClusterMarker>();

	public GeoClusterer(MapView mapView, List<MarkerBitmap> markerBitmaps, float screenDensity) {
		this.mapView = mapView;
		this.markerBitmaps = markerBitmaps;
		this.density = screenDensity;
	}

	public void addItem(GeoItem item) {
		items.add(item);
	}

	public void redraw() {
		mapView.getOverlays().removeAll(markers);
		markers.clear();
		float grid = GRID_DP * density;
		for (GeoItem item : items) {
			Point p = mapView.getProjection().toPixels(item.getLocation(), null);
			ClusterMarker near = null;
			for (ClusterMarker m : markers) {
				Point first = mapView.getProjection().toPixels(m.items.get(0).getLocation(), null);
				if (Math.abs(first.x - p.x) <= grid && Math.abs(first.y - p.y) <= grid) {
					near = m;
					break;
				}
			}
			if (near == null) {
				near = new ClusterMarker();
				markers.add(near);
			}
			near.items.add(item);
		}
		mapView.getOverlays().addAll(markers);
		mapView.invalidate();
	}

	/** One marker: a group of items drawn at its first item's place. */
	class ClusterMarker extends Overlay {
		final List<GeoItem> items = new ArrayList<GeoItem>();

		MarkerBitmap bitmap() {
			int tipo = items.get(0).getTipo();
			if (items.size() > 1 || tipo < 1 || tipo >= markerBitmaps.size()) {
				return markerBitmaps.get(0);
			}
			return markerBitmaps.get(tipo);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			if (shadow) {
				return;
			}
			MarkerBitmap mb = bitmap();
			Point p = mapView.getProjection().toPixels(items.get(0).getLocation(), null);
			int left = p.x - (int) (mb.anchor.x * density);
			int top = p.y - (int) (mb.anchor.y * density);
			Rect dst = new Rect(left, top, left + (int) (mb.width * density), top + (int) (mb.height * density));
			canvas.drawBitmap(mb.normal, null, dst, null);
			if (items.size() > 1) {
				Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
				text.setColor(Color.WHITE);
				text.setTextAlign(Paint.Align.CENTER);
				text.setTextSize(12 * density);
				canvas.drawText(String.valueOf(items.size()), dst.centerX(), dst.centerY() - (text.ascent() + text.descent()) / 2, text);
			}
		}
	}
}
