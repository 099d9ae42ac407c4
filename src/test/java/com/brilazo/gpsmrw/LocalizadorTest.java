/*
 * Tests the Localizador location service started by the Principal menu: onTop fakes the running
 * task, startedFromMenu opens the menu and creates the service from the intent it started, and fix
 * builds a GPS location with 25 m accuracy. One test checks that a fix is stored in the
 * MisPreferenciasMrw preferences and narrows the points list; the other that with another app on
 * top the service stops itself without storing, and releases its listener when destroyed.
 */
package com.brilazo.gpsmrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.brilazo.mrw.ListadoPoints;
import com.brilazo.mrw.Principal;
import com.brilazo.mrw.R;
import com.brilazo.mrw.Ui;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LocalizadorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/** The host's part: the app's task on top (or another's), a GPS fix, the started service created. */
	private void onTop(String pkg) {
		// Only one task is reported, so its top activity's package alone decides which app counts
		// as on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
	}

	private ServiceController<Localizador> startedFromMenu() {
		Principal p = Robolectric.buildActivity(Principal.class).setup().get();
		// The service intent Principal started during setup, so the service gets what the menu
		// sent.
		Intent started = shadowOf(p).getNextStartedService();
		// Location and the GPS provider are enabled before create, so the service can register for
		// GPS updates there.
		shadowOf(lm).setLocationEnabled(true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Only onCreate runs; the next test shows the listener is already registered at that
		// point.
		return Robolectric.buildService(Localizador.class, started).create();
	}

	private static Location fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(25f);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void fixIsStoredAndTheListShowsPointsNearIt() {
		onTop("com.brilazo.mrw");
		startedFromMenu();
		shadowOf(lm).simulateLocation(fix(37.3891, -5.9845));
		// Idling the main looper delivers the simulated fix to the listener.
		shadowOf(Looper.getMainLooper()).idle();

		SharedPreferences prefs = app.getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE);
		assertEquals("37.3891", prefs.getString("Latitud", null));
		assertEquals("-5.9845", prefs.getString("Longitud", null));
		// Values are stored as strings, so the 25f accuracy reads back as 25.0.
		assertEquals("25.0", prefs.getString("Accuracy", null));

		ListadoPoints l = Robolectric.buildActivity(ListadoPoints.class).setup().get();
		Ui.settle();
		android.widget.ListView list = (android.widget.ListView) l.findViewById(R.id.ListPoints);
		// Four nearby points plus the footer row.
		assertEquals(4 + 1, list.getAdapter().getCount());
	}

	@Test
	public void nextFixStopsTheServiceWhenTheAppIsNotOnTop() {
		onTop("com.brilazo.mrw");
		ServiceController<Localizador> service = startedFromMenu();
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		onTop("com.example.other");
		shadowOf(lm).simulateLocation(fix(40.0, -3.0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		// No Latitud key at all: this fix was never stored.
		assertFalse(app.getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE).contains("Latitud"));

		service.destroy();
		// destroy unregisters the location listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
