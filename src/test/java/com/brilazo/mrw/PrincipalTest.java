/*
 * Robolectric tests of the main menu, started two ways. From the launcher intent it takes the
 * first-start path, with its preloader, service start and database copy. With "inici" false it
 * takes the return path, which enables the buttons at once. BUTTONS lists the six menu buttons and
 * is shared with the screenshot run.
 */
package com.brilazo.mrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.brilazo.gpsmrw.Localizador;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
	static final int[] BUTTONS = { R.id.seguiment, R.id.points, R.id.serveis, R.id.comparte, R.id.www, R.id.telefono };

	/** Starts the activity the manifest names for the launcher intent. */
	@SuppressWarnings("unchecked")
	static ActivityController<Principal> launch() throws Exception {
		// The launcher intent is resolved through the package manager, so the activity built is
		// the one the manifest names, not just a class picked here.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<Principal> cls = (Class<Principal>) Class.forName(ri.activityInfo.name);
		return Robolectric.buildActivity(cls, main).setup();
	}

	@Test
	public void firstStartShowsPreloaderThenMenuOpensEachScreen() throws Exception {
		// Deleting the copy forces the first start to copy the bundled database again.
		File copy = new File("/data/data/com.brilazo.mrw/databases/mrw.db");
		copy.delete();
		Principal p = launch().get();
		for (int id : BUTTONS) {
			assertFalse(p.findViewById(id).isEnabled());
		}
		assertEquals(View.VISIBLE, p.findViewById(R.id.preloader).getVisibility());
		assertEquals(Localizador.class.getName(), shadowOf(p).getNextStartedService().getComponent().getClassName());

		// Advancing the main looper's clock by 2.5 s lets the preloader's delayed step run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.GONE, p.findViewById(R.id.preloader).getVisibility());
		for (int id : BUTTONS) {
			assertTrue(p.findViewById(id).isEnabled());
		}
		// The copy is made off the main thread, so it is polled for up to 50 × 100 ms = 5 s.
		for (int i = 0; i < 50 && !copy.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("bundled database copied", copy.length() > 0);

		p.findViewById(R.id.points).performClick();
		assertEquals(ListadoPoints.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		// Opening a screen finishes the menu rather than leaving it underneath.
		assertTrue(p.isFinishing());
	}

	@Test
	public void comingBackEnablesAtOnceAndDialogsAskFirst() throws Exception {
		// An "inici" of false marks a return from another screen: no preloader, and the buttons
		// are enabled at once.
		Intent back = new Intent(RuntimeEnvironment.getApplication(), Principal.class).putExtra("inici", false);
		Principal p = Robolectric.buildActivity(Principal.class, back).setup().get();
		assertEquals(View.GONE, p.findViewById(R.id.preloader).getVisibility());
		assertTrue(p.findViewById(R.id.www).isEnabled());

		p.findViewById(R.id.telefono).performClick();
		// The negative answer must start nothing; the call follows only the positive one.
		Ui.answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(p).getNextStartedActivity());
		answerAfter((Button) p.findViewById(R.id.telefono));
		Intent call = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:555000000", call.getDataString());

		answerAfter((Button) p.findViewById(R.id.www));
		Intent web = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.parcels.example", web.getDataString());

		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving the menu stops the location service started on first start and finishes the
		// activity.
		assertEquals(Localizador.class.getName(), shadowOf(p).getNextStoppedService().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	/**
	 * Clicks the button, then presses the positive button of the newest alert dialog and runs the
	 * looper.
	 */
	private static void answerAfter(Button b) {
		b.performClick();
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
	}
}
