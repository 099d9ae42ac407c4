/*
 * Robolectric tests of the map screen, opened from an intent that may carry a PointsList under
 * "points". show() waits out the loading dialog, map() waits for layout, and drawn() renders the
 * MapView so that marker colours and move callbacks can be checked. The tests cover zoom and
 * centre, grouping of nearby points into one overlay, the dialog on leaving, and drag detection.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brilazo.extraclass.PointLocalization;
import com.brilazo.extraclass.PointsList;
import com.brilazo.gpsmrw.MyPositionOverlay;
import com.brilazo.gpsmrw.OnMoveOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapaTest {

	private static Mapa show(Intent i) {
		Mapa m = Robolectric.buildActivity(Mapa.class, i).setup().get();
		// Waits until no progress dialog is showing, so the points are loaded before any overlay
		// is counted.
		Ui.settle();
		return m;
	}

	private static MapView map(Mapa m) {
		MapView map = (MapView) m.findViewById(R.id.mapageneral);
		// The width stays 0 until layout, and every pixel projection below depends on the real
		// size.
		Ui.waitUntil(() -> map.getWidth() > 0);
		return map;
	}

	private static Bitmap drawn(MapView map) {
		Bitmap b = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(b));
		return b;
	}

	private static PointLocalization point(int tipo, double lat, double lon) {
		PointLocalization p = new PointLocalization();
		p.setTipo(tipo);
		p.setLatitud(lat);
		p.setLongitud(lon);
		p.setDirGoogle("dir");
		return p;
	}

	@Test
	public void mapButtonShowsAllPointsGroupedAroundTheDefaultCentre() {
		ListadoPoints l = ListadoPointsTest.open();
		l.findViewById(R.id.buttonmapa).performClick();
		Ui.settle();
		Intent i = shadowOf(l).getNextStartedActivity();
		assertEquals(36, ((PointsList) i.getSerializableExtra("points")).getListPoints().size());
		Mapa m = show(i);
		MapView map = map(m);

		// Latitude is in microdegrees, so a tolerance of 20000 allows 0.02 degrees.
		GeoPoint centre = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(40420088, centre.getLatitudeE6(), 20000);
		// With 256-pixel tiles, the equator spans 256·2^zoom pixels, so this pins the zoom at 7.
		assertEquals(256 * Math.pow(2, 7), map.getProjection().metersToEquatorPixels(40075016.686f), 1);
		assertTrue(map.getOverlays().get(0) instanceof MyPositionOverlay);
		// seven towns far apart: each one's points crowd into a single marker
		assertEquals(1 + 7, map.getOverlays().size());

		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ListadoPoints.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storedPositionZoomsInAndLonePointsShowTheirType() {
		ListadoPointsTest.storePosition("41.38", "2.17");
		PointsList list = new PointsList();
		List<PointLocalization> points = new ArrayList<PointLocalization>(Arrays.asList(
				point(5, 41.40, 2.10), point(6, 41.40, 2.30), point(2, 41.30, 2.20), point(2, 41.3005, 2.2005)));
		list.setListPoints(points);
		Mapa m = show(new Intent(RuntimeEnvironment.getApplication(), Mapa.class).putExtra("points", list));
		MapView map = map(m);
		// With a stored position the map opens at zoom 10.
		assertEquals(256 * Math.pow(2, 10), map.getProjection().metersToEquatorPixels(40075016.686f), 1);
		// The last two points are 0.0005 degrees apart, under one pixel at zoom 10, so they share
		// a marker; the rest are over 70 pixels apart. That gives the position overlay plus three.
		assertEquals(1 + 3, map.getOverlays().size());

		Bitmap b = drawn(map);
		Point lone24h = map.getProjection().toPixels(new GeoPoint(41400000, 2100000), null);
		// Or-ing in full alpha compares colour only; a lone point is drawn with its type's bitmap,
		// so types 5 and 6 show different colours.
		assertEquals(Color.rgb(46, 160, 67), b.getPixel(lone24h.x + 10, lone24h.y + 10) | 0xFF000000);
		Point loneCorner = map.getProjection().toPixels(new GeoPoint(41400000, 2300000), null);
		assertEquals(Color.rgb(30, 100, 200), b.getPixel(loneCorner.x + 10, loneCorner.y + 10) | 0xFF000000);
		Point group = map.getProjection().toPixels(new GeoPoint(41300000, 2200000), null);
		// The merged pair draws the shared group bitmap.
		assertEquals(Color.rgb(140, 40, 160), b.getPixel(group.x - 16, group.y - 10) | 0xFF000000);
		Point me = map.getProjection().toPixels(new GeoPoint(41380000, 2170000), null);
		// The stored position is painted by the position overlay at its own pixel.
		assertEquals(Color.rgb(32, 96, 255), b.getPixel(me.x, me.y) | 0xFF000000);
	}

	@Test
	public void withoutPointsShowsThePositionAndLeavingWhileLoadingClosesTheDialog() {
		MapView map = map(show(new Intent(RuntimeEnvironment.getApplication(), Mapa.class)));
		assertEquals(1, map.getOverlays().size());

		// The paused executor holds the background load, so its progress dialog is still up when
		// the activity is left.
		PausedExecutorService loads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(loads);
		ActivityController<Mapa> loading = Robolectric.buildActivity(Mapa.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		loading.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The held load then finishes after destroy, and idling delivers its result to the
		// destroyed activity; nothing may throw.
		loads.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(MapView map, int... actions) {
		// All events share one time and step 40 pixels right from x 100, so even the tap lifts 40
		// pixels from where it went down.
		long t = SystemClock.uptimeMillis();
		float x = 100;
		for (int action : actions) {
			map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 100, 0));
			x += 40;
		}
	}

	@Test
	public void moveOverlayTellsOnceAfterADragButNotAfterATap() {
		ListadoPointsTest.storePosition("41.38", "2.17");
		PointsList list = new PointsList();
		list.setListPoints(new ArrayList<PointLocalization>());
		MapView map = map(show(new Intent(RuntimeEnvironment.getApplication(), Mapa.class).putExtra("points", list)));
		int[] finished = { 0 };
		map.getOverlays().add(new OnMoveOverlay(() -> finished[0]++));

		touch(map, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		drawn(map);
		assertEquals(0, finished[0]);

		GeoPoint before = map.getProjection().fromPixels(0, 0);
		touch(map, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		// Dragging right brings land further west to the left edge, so its longitude falls.
		assertTrue(map.getProjection().fromPixels(0, 0).getLongitudeE6() < before.getLongitudeE6());
		// Two draws yet a count of one: a drag is reported once, not on each redraw.
		drawn(map);
		drawn(map);
		assertEquals(1, finished[0]);
	}
}
