/*
 * Tests the Favoritos screen: points are saved through the detail screen's add button, the screen
 * is opened from the list's favoritos button, and rows are built straight from the list adapter.
 * The tests cover row texts and icons, opening and calling a favourite, the helpline button, a
 * device with no phone, a reused row drawn for a point with no address, and deleting after a
 * confirmation.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.extraclass.PointDetall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

	private static void save(String name) {
		// Saves the way a user does: search the list, open the detail, add, then dismiss the
		// confirmation.
		DetallePointTest.show(DetallePointTest.fromList(name)).findViewById(R.id.anadirfav).performClick();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
	}

	/** Opens the favourites through the list's favoritos button. */
	private static Favoritos open() {
		ListadoPoints l = ListadoPointsTest.open();
		l.findViewById(R.id.favoritos).performClick();
		// Robolectric records the started intent rather than launching it, so the activity is
		// built from that intent here.
		Intent i = shadowOf(l).getNextStartedActivity();
		return Robolectric.buildActivity(Favoritos.class, i).setup().get();
	}

	private static View row(Favoritos f, int position) {
		ListView list = (ListView) f.findViewById(R.id.listfavoritos);
		// Asks the adapter for a row with no view to reuse.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void savedPointsAreListedKeepTheirTypeAndCanBeCalled() {
		save("Punto 24h Deusto");
		save("Agencia Abando");
		Favoritos f = open();
		ListView list = (ListView) f.findViewById(R.id.listfavoritos);
		// Rows come in the order the points were saved here.
		assertEquals(2, list.getAdapter().getCount());
		View first = row(f, 0);
		// A row's name is the point's name followed by its postal code.
		assertEquals("Punto 24h Deusto - 48030", ((TextView) first.findViewById(R.id.nompoint)).getText().toString());
		assertEquals("Plaza de España 57, 48030 Bilbao, España", ((TextView) first.findViewById(R.id.detallepoint)).getText().toString());
		// The list uses the point1 and point3 icons for the 24-hour point and the agency, not the
		// icons the detail shows.
		assertEquals(R.drawable.point1, DetallePointTest.icon(first, R.id.imgpoint));
		assertEquals(R.drawable.point3, DetallePointTest.icon(row(f, 1), R.id.imgpoint));

		// a favourite opens its detail as it was saved: same icon and hours
		list.performItemClick(null, 0, 0);
		// A favourite tap starts the detail with the same point extra the list passes.
		PointDetall p = (PointDetall) shadowOf(f).getNextStartedActivity().getSerializableExtra("point");
		Detalle_Point d = DetallePointTest.show(p);
		assertEquals(R.drawable.point_pointmatic, DetallePointTest.icon(d.getWindow().getDecorView(), R.id.pointimg));
		assertEquals("Abierto las 24 horas, todos los días", ((TextView) d.findViewById(R.id.abierto)).getText().toString());

		first.findViewById(R.id.imgcall).performClick();
		assertEquals(f.getString(R.string.llamarpunto), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// The row's call button dials the saved phone after the confirmation.
		assertEquals("tel:555127227", shadowOf(f).getNextStartedActivity().getDataString());

		f.findViewById(R.id.atencion).performClick();
		assertEquals(f.getString(R.string.llamar), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// atencion asks with the llamar message and dials a fixed number.
		assertEquals("tel:555000000", shadowOf(f).getNextStartedActivity().getDataString());

		// With no phone type, the call button shows NoPhone and starts nothing.
		shadowOf((TelephonyManager) f.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		first.findViewById(R.id.imgcall).performClick();
		assertEquals(f.getString(R.string.NoPhone), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(f).getNextStartedActivity());

		f.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ListadoPoints.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rowsShowWholeNamesAndNoAddressWhereThePointHasNone() {
		save("Agencia Abando");
		PointDetall bare = new PointDetall();
		bare.setId("P900");
		bare.setNombre("Punto sin dirección");
		bare.setCp("48001");
		bare.setLatitud(43.26);
		bare.setLongitud(-2.93);
		bare.setDirGoogle("");
		// Inserted straight into the database with an empty dirGoogle, bypassing the detail
		// screen.
		new Database(RuntimeEnvironment.getApplication()).insertFavorito(bare);
		Favoritos f = open();
		// The full agency name, ampersand included, survives storage and display.
		assertEquals("Agencia Abando & Casco Viejo - 48023", ((TextView) row(f, 0).findViewById(R.id.nompoint)).getText().toString());
		// the bare point drawn into the row that showed the agency
		ListView list = (ListView) f.findViewById(R.id.listfavoritos);
		// Drawing the bare point into the agency's row checks that each field is overwritten, so
		// no old address stays.
		View reused = list.getAdapter().getView(1, row(f, 0), list);
		assertEquals("Punto sin dirección - 48001", ((TextView) reused.findViewById(R.id.nompoint)).getText().toString());
		assertEquals("", ((TextView) reused.findViewById(R.id.detallepoint)).getText().toString());
	}

	@Test
	public void binAsksThenRemovesFromScreenAndDatabase() {
		save("Agencia Abando");
		Favoritos f = open();
		row(f, 0).findViewById(R.id.imgpaperera).performClick();
		assertEquals(f.getString(R.string.borrar), Ui.message());
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		// A negative answer keeps the row.
		assertEquals(1, ((ListView) f.findViewById(R.id.listfavoritos)).getAdapter().getCount());

		row(f, 0).findViewById(R.id.imgpaperera).performClick();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, ((ListView) f.findViewById(R.id.listfavoritos)).getAdapter().getCount());
		// The point is removed from the database too.
		assertEquals(0, new Database(f).getPointsFavorits().size());
		// Reopened with nothing saved, the list is left with no adapter at all.
		assertNull(((ListView) open().findViewById(R.id.listfavoritos)).getAdapter());
	}
}
