/*
 * Drives the Comparte share screen under Robolectric, opening it fresh in each test, clicking its
 * mail, Twitter and Facebook buttons and checking the intents it starts, the dialog messages read
 * through Ui and the status text the social adapter recorded. The tests cover the normal share
 * flow and going back to the menu, the offline path, and a post that goes out through an adapter
 * with nothing authorized.
 */
package com.brilazo.compartemrw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.brilazo.mrw.Principal;
import com.brilazo.mrw.R;
import com.brilazo.mrw.Ui;

import java.lang.reflect.Field;
import java.util.Map;

import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComparteTest {

	/**
	 * setup runs the activity through create, start and resume, so its views and adapter exist
	 * before any click.
	 */
	private static Comparte open() {
		return Robolectric.buildActivity(Comparte.class).setup().get();
	}

	/** What the social network received, per provider. */
	@SuppressWarnings("unchecked")
	private static Map<Provider, String> posted(Comparte c) throws Exception {
		// Reads SocialAuthAdapter's private statuses map by reflection, so it depends on that
		// field name; f.get reads whichever adapter c.adapter holds at that moment.
		Field f = SocialAuthAdapter.class.getDeclaredField("statuses");
		f.setAccessible(true);
		return (Map<Provider, String>) f.get(c.adapter);
	}

	@Test
	public void mailTwitterAndFacebookShare() throws Exception {
		Comparte c = open();
		c.findViewById(R.id.ComparteMail).performClick();
		// Mail goes through a chooser, so the send intent is the extra inside it.
		Intent chooser = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(c.getString(R.string.mailsubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(c.getString(R.string.compartirtext), mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(c.findViewById(R.id.ComparteMail).isClickable());

		c.findViewById(R.id.ComparteTwitter).performClick();
		assertEquals(c.getString(R.string.mrw_comparte_postok), Ui.message());
		Ui.answer(DialogInterface.BUTTON_POSITIVE);
		// Twitter is checked only after the postok dialog is answered.
		assertEquals(c.getString(R.string.mrw_comparte_mistwit), posted(c).get(Provider.TWITTER));

		c.findViewById(R.id.ComparteFacebook).performClick();
		assertEquals(c.getString(R.string.mrw_comparte_postok), Ui.message());
		assertEquals(c.getString(R.string.mrw_comparte_mistface), posted(c).get(Provider.FACEBOOK));

		// getBooleanExtra defaults to true, so a missing inici extra fails the assertFalse below.
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent menu = shadowOf(c).getNextStartedActivity();
		assertEquals(Principal.class.getName(), menu.getComponent().getClassName());
		assertFalse(menu.getBooleanExtra("inici", true));
	}

	@Test
	public void withoutNetworkEachButtonTellsAndStaysUsable() {
		Comparte c = open();
		// With the network cut, each click shows senseconexio instead of sharing.
		Ui.offline(c);
		for (int id : new int[] { R.id.ComparteMail, R.id.ComparteTwitter, R.id.ComparteFacebook }) {
			c.findViewById(id).performClick();
			assertEquals(c.getString(R.string.senseconexio), Ui.message());
			Ui.answer(DialogInterface.BUTTON_POSITIVE);
			// All three buttons are checked after every click, so no click leaves another button
			// disabled.
			assertTrue(c.findViewById(R.id.ComparteMail).isClickable());
			assertTrue(c.findViewById(R.id.ComparteTwitter).isClickable());
			assertTrue(c.findViewById(R.id.ComparteFacebook).isClickable());
		}
		// None of the three clicks started an activity.
		assertEquals(null, shadowOf(c).getNextStartedActivity());
	}

	@Test
	public void failedStatusIsTold() {
		Comparte c = open();
		SocialAuthAdapter authorizing = c.adapter;
		// the post goes out through an adapter on which no network was authorized
		c.adapter = new SocialAuthAdapter(null);
		// tipoCompartir is set to 0 directly before authorize, the value this test pairs with the
		// Twitter provider.
		c.tipoCompartir = 0;
		authorizing.authorize(c, Provider.TWITTER);
		// The failed post is told with postfailed rather than postok.
		assertEquals(c.getString(R.string.mrw_comparte_postfailed), Ui.message());
	}
}
