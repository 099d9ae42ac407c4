/*
 * Tests the Detalle_Point screen with PointDetall objects taken from the points list exactly as a
 * row tap passes them, so the detail gets the same extra as in the app. The first test walks one
 * point through its fields, map centring, balloon, call, route and favourite actions and back; the
 * second checks the hours text, clock visibility and icon that each point's type yields. fromList,
 * show, icon and tap are reused by FavoritosTest.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilazo.extraclass.PointDetall;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetallePointTest {

	/** Loads a point from the list the way a tap on its row does. */
	static PointDetall fromList(String name) {
		ListadoPoints l = ListadoPointsTest.open();
		((TextView) l.findViewById(R.id.buscarTextSuc)).setText(name);
		// Waits for both the finish flag and a single row, so the click below hits the searched
		// point and not a row of an earlier list.
		Ui.waitUntil(() -> l.finish && ListadoPointsTest.rows(l) == 1);
		// Position 0 is the one matching row; the footer comes after it.
		ListadoPointsTest.list(l).performItemClick(null, 0, 0);
		Ui.settle();
		// The tap starts the detail with the point as the serializable extra named point.
		return (PointDetall) shadowOf(l).getNextStartedActivity().getSerializableExtra("point");
	}

	static Detalle_Point show(PointDetall p) {
		// Builds the same intent by hand, so a test can show any PointDetall.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Detalle_Point.class).putExtra("point", p);
		return Robolectric.buildActivity(Detalle_Point.class, i).setup().get();
	}

	static int icon(View screen, int id) {
		// Compares icons by the resource id the drawable was created from.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void tap(View v, float x, float y) {
		// A down and an up 50 ms later at the same spot, which the map reads as a tap on whatever
		// lies under it.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void detailShowsThePointCallsItGuidesAndKeepsItAsFavourite() {
		// The stored position becomes the route's start address further down.
		ListadoPointsTest.storePosition("43.26", "-2.93");
		PointDetall p = fromList("Punto 24h Deusto");
		Detalle_Point d = show(p);
		View screen = d.getWindow().getDecorView();
		assertEquals("555127227", ((Button) d.findViewById(R.id.telefono)).getText().toString());
		assertEquals("Plaza de España 57, 48030 Bilbao, España", ((TextView) d.findViewById(R.id.pointdir)).getText().toString());
		assertEquals(R.drawable.point_pointmatic, icon(screen, R.id.pointimg));
		assertEquals("Abierto las 24 horas, todos los días", ((TextView) d.findViewById(R.id.abierto)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.horaimg).getVisibility());

		// the map is centred on the point, and a tap on its marker opens the balloon with its name
		MapView map = (MapView) d.findViewById(R.id.mapapoint);
		// The projection gives usable pixels only after layout has given the map a width.
		Ui.waitUntil(() -> map.getWidth() > 0);
		// The point's coordinates in microdegrees, 43.25809 and -2.91443 as the route URL shows
		// them.
		Point at = map.getProjection().toPixels(new com.google.android.maps.GeoPoint(43258090, -2914430), null);
		assertEquals(map.getWidth() / 2, at.x);
		tap(map, at.x, at.y);
		// BalloonItemizedOverlay adds its balloon as a new child of the map on the first tap, so
		// the last child is the balloon.
		Ui.waitUntil(() -> map.getChildCount() > 1);
		TextView title = (TextView) map.getChildAt(map.getChildCount() - 1).findViewById(R.id.balloon_item_title);
		assertEquals("Punto 24h Deusto", title.getText().toString());

		d.findViewById(R.id.telefono).performClick();
		assertEquals(d.getString(R.string.llamarpunto), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// The call intent is started only after the positive answer to llamarpunto.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555127227", call.getDataString());

		d.findViewById(R.id.comollegar).performClick();
		Intent route = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, route.getAction());
		// saddr is the stored position and daddr the point.
		assertEquals("http://maps.google.com/maps?&saddr=43.26,-2.93&daddr=43.25809,-2.91443", route.getDataString());
		// With activity checking on, starting an intent no activity resolves fails, so the second
		// route click shows nogooglemaps.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		d.findViewById(R.id.comollegar).performClick();
		assertEquals(d.getString(R.string.nogooglemaps), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);

		d.findViewById(R.id.anadirfav).performClick();
		assertEquals(d.getString(R.string.anadidofav), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		d.findViewById(R.id.anadirfav).performClick();
		// Adding the same point again shows jaexisteix, and the database still holds one
		// favourite.
		assertEquals(d.getString(R.string.jaexisteix), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, new Database(d).getPointsFavorits().size());

		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ListadoPoints.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		// Back opens the list and finishes the detail.
		assertTrue(d.isFinishing());
	}

	private static String hours(String name) {
		// Each call opens a fresh list, searches for the name and shows its detail.
		return ((TextView) show(fromList(name)).findViewById(R.id.abierto)).getText().toString();
	}

	@Test
	public void hoursTextFollowsTheTypeCode() {
		// Each name below belongs to a point of a different type, and each type gives its own
		// hours layout.
		assertEquals("Horario de lunes a viernes:\nDe 09:00 a 14:00 y de 16:00 a 20:00\nHorario del sábado:\nDe 10:00 a 13:30",
				hours("Agencia Sants"));
		assertEquals("Horario de lunes a viernes:\nDe 08:30 a 19:30", hours("Oficina Delicias"));
		assertEquals("Entrega y recogida de lunes a sábado de 08:00 a 22:00", hours("Punto Entrega Eixample"));
		Detalle_Point none = show(fromList("Taquilla Poblenou"));
		assertEquals("", ((TextView) none.findViewById(R.id.abierto)).getText().toString());
		// A point with no hours text also hides the clock image, and shows the corner icon.
		assertEquals(View.INVISIBLE, none.findViewById(R.id.horaimg).getVisibility());
		assertEquals(R.drawable.point_pointcorner, icon(none.getWindow().getDecorView(), R.id.pointimg));
	}
}
