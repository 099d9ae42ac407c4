/*
 * Robolectric tests of the services screen, which loads its list over HTTP behind a progress
 * dialog, and of Serveis_web, which shows one service's page. rows() turns the adapter into
 * readable strings so the grouping is checked in one assertion. Item clicks then open the web
 * screen, whose back and forward buttons follow the WebView history. A proxy answering 503 checks
 * the error path.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServeisTest {

	private static Serveis open() {
		Serveis s = Robolectric.buildActivity(Serveis.class).setup().get();
		Ui.settle();
		return s;
	}

	private static ListView list(Serveis s) {
		return (ListView) s.findViewById(R.id.listserveis);
	}

	/** What each row shows: a header as "# name", a service as its title. */
	private static List<String> rows(Serveis s) {
		List<String> rows = new ArrayList<String>();
		// Stops before the adapter's last position, leaving that item out of the rows.
		for (int i = 0; i < list(s).getAdapter().getCount() - 1; i++) {
			View row = list(s).getAdapter().getView(i, null, list(s));
			// A row is a header when its category block is visible; service rows hide it.
			rows.add(row.findViewById(R.id.categoria).getVisibility() == View.VISIBLE
					? "# " + ((TextView) row.findViewById(R.id.categoriatext)).getText()
					: ((TextView) row.findViewById(R.id.serveitext)).getText().toString());
		}
		return rows;
	}

	@Test
	public void servicesAreGroupedUnderTheirCategoryWithTheirImages() {
		Serveis s = open();
		assertEquals(List.of("# Paquetería urgente", "Urgente 8:30", "Urgente 14h", "Urgente 19h", "# Internacional",
				"Internacional Europa", "Internacional Mundo", "# Recogidas & devoluciones", "Recogida en oficina", "Devoluciones & cambios"), rows(s));

		View row = list(s).getAdapter().getView(1, null, list(s));
		assertEquals(View.GONE, row.findViewById(R.id.categoria).getVisibility());
		ImageView img = (ImageView) row.findViewById(R.id.serveiimg);
		// The image arrives in the background, so the looper is run until a bitmap is set.
		Ui.waitUntil(() -> img.getDrawable() instanceof BitmapDrawable);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// Full alpha is or-ed in so that only the colour at the image's centre is compared.
		assertEquals(Color.parseColor("#C8102E"), b.getPixel(b.getWidth() / 2, b.getHeight() / 2) | 0xFF000000);
	}

	@Test
	public void serviceOpensItsPageWithHistoryButtonsAndBackReturns() {
		Serveis s = open();
		// Position 4 is the "# Internacional" header, so clicking it starts nothing; position 5 is
		// "Internacional Europa", which opens its page.
		list(s).performItemClick(null, 4, 4);
		assertNull(shadowOf(s).getNextStartedActivity());
		list(s).performItemClick(null, 5, 5);
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals("http://www.parcels.example/servicios/europa", i.getStringExtra("url"));

		Serveis_web w = Robolectric.buildActivity(Serveis_web.class, i).setup().get();
		WebView web = (WebView) w.findViewById(R.id.webnov);
		assertEquals("http://www.parcels.example/servicios/europa", shadowOf(web).getLastLoadedUrl());
		View goBack = w.findViewById(R.id.goBack);
		View goForward = w.findViewById(R.id.goForward);
		assertEquals(View.INVISIBLE, goBack.getVisibility());
		// The shadow WebView keeps no history of its own, so each load is pushed by hand, as the
		// web engine would add it.
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());

		// a link followed inside the page; the web engine adds each loaded page to the history
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.parcels.example/tarifas");
		// A link on the service's own host stays inside the WebView and is loaded there.
		assertEquals("http://www.parcels.example/tarifas", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
		// Back shows only when the history can go back. After one step back, forward shows and
		// back hides, and a step forward swaps them again.
		assertEquals(View.VISIBLE, goBack.getVisibility());
		goBack.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(View.VISIBLE, goForward.getVisibility());
		assertEquals(View.INVISIBLE, goBack.getVisibility());
		goForward.performClick();
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		assertEquals(View.INVISIBLE, goForward.getVisibility());
		assertEquals(View.VISIBLE, goBack.getVisibility());
		// a link with no host, such as a phone number, is taken like any other outside link
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:555000000"));

		w.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back from a page returns to the list; back from the list returns to the menu with
		// "inici" false.
		assertEquals(Serveis.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		s = open();
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(s).getNextStartedActivity();
		assertEquals(Principal.class.getName(), menu.getComponent().getClassName());
		assertFalse(menu.getBooleanExtra("inici", true));
	}

	@Test
	public void unavailableListIsToldAndReturnsToMenu() throws Exception {
		// a proxy that answers every request with 503
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port; every path answers 503 with no body (-1).
		down.createContext("/", ex -> {
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		down.start();
		String port = System.getProperty("http.proxyPort");
		// Pointing the proxy port at this server sends the app's requests to it; the old value is
		// put back in finally so later tests keep the usual route.
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		try {
			Serveis s = open();
			assertEquals(s.getString(R.string.errorservicios), Ui.message());
			Ui.answer(DialogInterface.BUTTON_POSITIVE);
			// Accepting the error alert returns to the menu.
			assertEquals(Principal.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		} finally {
			System.setProperty("http.proxyPort", port);
			down.stop(0);
		}
	}
}
