/*
 * Tests the ListadoPoints screen and holds helpers other tests share: storePosition writes
 * coordinates into MisPreferenciasMrw, open builds the list and lets its loading settle, rows
 * counts without the footer, and name draws a row to read its text. The tests cover page loading
 * on scroll, nearby points from a stored position, search by typed text including geocoded places,
 * and tapping a row or going back.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.extraclass.PointDetall;

import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ListadoPointsTest {

	static void storePosition(String lat, String lon) {
		// commit writes synchronously, so the position is there before the list opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE).edit()
				.putString("Latitud", lat).putString("Longitud", lon).commit();
	}

	static ListadoPoints open() {
		ListadoPoints l = Robolectric.buildActivity(ListadoPoints.class).setup().get();
		// Settles pending work so the first page is in before rows are counted.
		Ui.settle();
		return l;
	}

	static ListView list(ListadoPoints l) {
		return (ListView) l.findViewById(R.id.ListPoints);
	}

	/** The rows of the list, footer left out. */
	static int rows(ListadoPoints l) {
		// The adapter count includes the footer row.
		return list(l).getAdapter().getCount() - 1;
	}

	static String name(ListadoPoints l, int row) {
		View v = list(l).getAdapter().getView(row, null, list(l));
		return ((TextView) v.findViewById(R.id.nompoint)).getText().toString();
	}

	@Test
	public void listOpensOnFirstPageAndScrollingLoadsTheRest() {
		ListadoPoints l = open();
		// The first page holds 25 of the 36 points.
		assertEquals(25, rows(l));
		assertEquals("Agencia Abando & Casco Viejo", name(l, 0));
		View row = list(l).getAdapter().getView(0, null, list(l));
		assertEquals("Calle Nueva 55, 48023 Bilbao, España", ((TextView) row.findViewById(R.id.detallepoint)).getText().toString());
		assertEquals(R.drawable.point_cercano3,
				shadowOf(((ImageView) row.findViewById(R.id.imgpoint)).getDrawable()).getCreatedFromResId());

		// the last visible row comes five before the end (footer counted): the next page is loaded
		shadowOf(list(l)).getOnScrollListener().onScroll(list(l), 15, 6, 26);
		// The second page adds the 11 remaining points.
		Ui.waitUntil(() -> rows(l) == 36);
		assertEquals("Taquilla Usera", name(l, 35));
		// Scrolling to the end of all 37 adapter rows finds nothing more, so the count stays 36.
		shadowOf(list(l)).getOnScrollListener().onScroll(list(l), 26, 6, 37);
		Ui.settle();
		assertEquals(36, rows(l));

		// a search's pages load the same way: all 36 points match "a", each is shown once
		((TextView) l.findViewById(R.id.buscarTextSuc)).setText("a");
		// New text restarts at the first page of its matches.
		Ui.waitUntil(() -> l.finish && rows(l) == 25);
		shadowOf(list(l)).getOnScrollListener().onScroll(list(l), 15, 6, 26);
		Ui.waitUntil(() -> l.finish && rows(l) == 36);
		assertEquals(36, IntStream.range(0, 36).mapToObj(i -> name(l, i)).distinct().count());
		shadowOf(list(l)).getOnScrollListener().onScroll(list(l), 26, 6, 37);
		Ui.settle();
		assertEquals(36, rows(l));
	}

	@Test
	public void storedPositionShowsNearbyPointsNearestFirstElseFirstPage() {
		// Only four points lie near this position; sorted by distance, Indautxu comes first and
		// Abando last, and near rows carry the postal code in the name.
		storePosition("43.2353", "-2.9215");
		ListadoPoints l = open();
		assertEquals(4, rows(l));
		assertEquals("Taquilla Indautxu - 48004", name(l, 0));
		assertEquals("Agencia Abando & Casco Viejo - 48023", name(l, 3));

		// No point lies near this position, so the plain first page shows.
		storePosition("28.1", "-15.4");
		assertEquals(25, rows(open()));
	}

	@Test
	public void typedTextFiltersAndUnknownPlacesAreGeocoded() {
		ListadoPoints l = open();
		// the list scrolled to its paging trigger before the text's search has run: the plain
		// list loads no page of the text, and the search ends on its matches
		PausedExecutorService tasks = new PausedExecutorService();
		// Paused AsyncTask work lets the scroll arrive before the search task runs; reset restores
		// the normal executor for the rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		((TextView) l.findViewById(R.id.buscarTextSuc)).setText("Triana");
		shadowOf(list(l)).getOnScrollListener().onScroll(list(l), 15, 6, 26);
		tasks.runAll();
		ShadowPausedAsyncTask.reset();
		Ui.waitUntil(() -> l.finish && rows(l) == 1);
		assertEquals("Punto 24h Triana", name(l, 0));

		((TextView) l.findViewById(R.id.buscarTextSuc)).setText("Gràcia");
		Ui.waitUntil(() -> l.finish && rows(l) == 1);
		assertEquals("Punto 24h Gràcia", name(l, 0));

		// typed quickly, each key while the search before it still runs: the last text's matches show
		for (String typed : new String[] { "S", "Se", "Sevilla" }) {
			((TextView) l.findViewById(R.id.buscarTextSuc)).setText(typed);
		}
		// Only the last text, Sevilla, decides the four rows shown.
		Ui.waitUntil(() -> l.finish && rows(l) == 4);
		assertEquals("Taquilla Macarena", name(l, 3));

		((TextView) l.findViewById(R.id.buscarTextSuc)).setText("Getafe");
		// Getafe matches no point name; the place is geocoded and the eight points near it show,
		// each with a postal code starting with 28.
		Ui.waitUntil(() -> l.finish && rows(l) == 8);
		for (int i = 0; i < rows(l); i++) {
			// The failure message is the row's name.
			assertTrue(name(l, i), name(l, i).matches(".* - 28\\d{3}"));
		}
	}

	@Test
	public void tappingARowOpensItsDetailAndBackGoesToMenu() {
		ListadoPoints l = open();
		// Taps the second row, position 1 with id 1.
		list(l).performItemClick(null, 1, 1);
		Ui.settle();
		Intent detail = shadowOf(l).getNextStartedActivity();
		assertEquals(Detalle_Point.class.getName(), detail.getComponent().getClassName());
		PointDetall p = (PointDetall) detail.getSerializableExtra("point");
		assertEquals(name(l, 1), p.getNombre());
		// Opening a detail also finishes the list.
		assertTrue(l.isFinishing());

		ListadoPoints again = open();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(again).getNextStartedActivity();
		assertEquals(Principal.class.getName(), menu.getComponent().getClassName());
		// getBooleanExtra defaults to true, so the menu must get inici set to false.
		assertFalse(menu.getBooleanExtra("inici", true));
	}
}
