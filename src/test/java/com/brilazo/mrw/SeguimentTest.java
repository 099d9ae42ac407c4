/*
 * Robolectric tests of the shipment tracking screen. A number typed into the field is looked up
 * when the search button or the keyboard's done action fires, and the result fills the status
 * fields and the history list. Numbers that are found are stored in the DBseguiment database and
 * offered as suggestions the next time the screen opens. An unknown number, an empty field, no
 * network and no phone each end in an alert.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.brilazo.extraclass.SeguimentSQLiteHelper;

@RunWith(RobolectricTestRunner.class)
public class SeguimentTest {

	private Seguiment open() {
		return Robolectric.buildActivity(Seguiment.class).setup().get();
	}

	private static void search(Seguiment s, String numero) {
		((TextView) s.findViewById(R.id.numeroseguiment)).setText(numero);
		// Settle waits for the lookup's progress dialog to close before the fields are read.
		s.findViewById(R.id.buscar).performClick();
		Ui.settle();
	}

	private static String text(Seguiment s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	private static int stored(Seguiment s, String numero) {
		// Counts the rows for the number straight from the screen's database, opened at version 1
		// through the same helper.
		SQLiteDatabase db = new SeguimentSQLiteHelper(s, "DBseguiment", null, 1).getReadableDatabase();
		Cursor cur = db.rawQuery("SELECT numero FROM seguiment WHERE numero=?", new String[] { numero });
		int n = cur.getCount();
		cur.close();
		db.close();
		return n;
	}

	@Test
	public void knownShipmentShowsStatusAndHistoryAndIsSuggestedNextTime() {
		Seguiment s = open();
		search(s, "1001");
		// Each value shown ends in a space.
		assertEquals("1001 ", text(s, R.id.numero));
		assertEquals("ENTREGADO ", text(s, R.id.estado));
		assertEquals("15/12/2026 ", text(s, R.id.fecha));
		assertEquals("12:40 ", text(s, R.id.hora));
		ListView history = (ListView) s.findViewById(R.id.listhistorico);
		assertEquals(4, history.getAdapter().getCount());
		// Row 1 is the second step of the history; its state and place share one text view, split
		// by a newline.
		android.view.View row = history.getAdapter().getView(1, null, history);
		assertEquals("14/12/2026, 02:10 ", ((TextView) row.findViewById(R.id.Fecha)).getText().toString());
		assertEquals("EN TRÁNSITO \nCentro de Zaragoza ", ((TextView) row.findViewById(R.id.Estado)).getText().toString());

		// the keyboard's done action searches again: the number stays stored once
		((TextView) s.findViewById(R.id.numeroseguiment)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Ui.settle();
		// One row after two searches: storing a number already stored adds nothing.
		assertEquals(1, stored(s, "1001"));

		AutoCompleteTextView again = (AutoCompleteTextView) open().findViewById(R.id.numeroseguiment);
		// A fresh screen offers the stored number as its first suggestion.
		assertEquals("1001", again.getAdapter().getItem(0));
	}

	@Test
	public void unknownNumberShowsServiceMessageAndResetsFields() {
		Seguiment s = open();
		// Searching 1002 first fills the fields, so the "-" values and empty history below show
		// that an unknown number resets them.
		search(s, "1002");
		search(s, "9999");
		assertEquals("No hay información del envío 9999", Ui.message());
		assertEquals("-", text(s, R.id.numero));
		assertEquals("-", text(s, R.id.estado));
		assertEquals(0, ((ListView) s.findViewById(R.id.listhistorico)).getAdapter().getCount());
		// An unknown number is not stored.
		assertEquals(0, stored(s, "9999"));
	}

	@Test
	public void emptyFieldAndNoNetworkAreTold() {
		Seguiment s = open();
		search(s, "");
		assertEquals(s.getString(R.string.segbuit), Ui.message());
		// The alert is dismissed before the next check reads the latest dialog.
		Ui.answer(DialogInterface.BUTTON_POSITIVE);

		// With every network down, the screen reports no connection and the fields keep their "-".
		Ui.offline(s);
		search(s, "1001");
		assertEquals(s.getString(R.string.conexionsegu), Ui.message());
		assertEquals("-", text(s, R.id.numero));
	}

	@Test
	public void customerServiceCallsOnlyWithAPhone() {
		Seguiment s = open();
		s.findViewById(R.id.atencion).performClick();
		assertEquals(s.getString(R.string.llamarcliente), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555000100", call.getDataString());

		// With no phone type, the screen says so and starts no call.
		shadowOf((TelephonyManager) s.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		s.findViewById(R.id.atencion).performClick();
		assertEquals(s.getString(R.string.NoPhone), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void backReturnsToMenu() {
		Seguiment s = open();
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent next = shadowOf(s).getNextStartedActivity();
		assertEquals(Principal.class.getName(), next.getComponent().getClassName());
		// An "inici" of false sends the menu straight to its enabled buttons.
		assertFalse(next.getBooleanExtra("inici", true));
	}
}
