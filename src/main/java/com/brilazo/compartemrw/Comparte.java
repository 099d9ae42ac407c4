/*
 * Lets the user share the app by Twitter, Facebook or an email chooser, and returns to Principal
 * on back. Social buttons check the network, record the chosen network in tipoCompartir and start
 * authorization on the shared SocialAuthAdapter. ResponseListener then picks the text by
 * tipoCompartir, and a post method shows the progress dialog mDialog while the adapter posts.
 * MessageListener closes mDialog and reports success or failure, so tipoCompartir must be set
 * before authorize and mDialog before updateStatus.
 */
package com.brilazo.compartemrw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.brilazo.mrw.Principal;
import com.brilazo.mrw.R;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class Comparte extends Activity {

	/**
	 * Holds this activity so the anonymous listeners can use it as a context.
	 */
	private Context c;
	public final static String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private Button face, twitter, mail, back;
	GoogleAnalyticsTracker tracker;
	SocialAuthAdapter adapter;
	ProgressDialog dialog;
	ProgressDialog mDialog;
	String message = "<empty>";
	/**
	 * Network chosen for the pending share: 0 for Twitter, 1 for Facebook, -1 before any button is
	 * pressed; onComplete treats every value other than 0 as Facebook.
	 */
	int tipoCompartir = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comparte);
		c = this;
		
		// If getting the tracker or logging the view throws, a new session is started on this
		// activity and the page view is logged again.
		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.trackPageView("Principal/Comparte");// TRACK
		} catch (RuntimeException e) {
			tracker = GoogleAnalyticsTracker.getInstance();
			tracker.startNewSession("YOUR_ANALYTICS_ID", 10, this);
			tracker.trackPageView("Principal/Comparte");// TRACK
		}

		face = (Button) findViewById(R.id.ComparteFacebook);
		face.setOnClickListener(botonFace);

		mail = (Button) findViewById(R.id.ComparteMail);
		mail.setOnClickListener(botonEmail);

		twitter = (Button) findViewById(R.id.ComparteTwitter);
		twitter.setOnClickListener(botonTwitter);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(botonBack);

        // One adapter serves both networks, and its ResponseListener receives every authorization
        // outcome; only Twitter is given a callback address.
        adapter = new SocialAuthAdapter(new ResponseListener());
        adapter.addProvider(Provider.TWITTER, R.drawable.twitter);
        adapter.addProvider(Provider.FACEBOOK, R.drawable.facebook);
        adapter.addCallBack(Provider.TWITTER, "http://socialauth.in/socialauthdemo/socialAuthSuccessAction.do");
	}

	
	
	public View.OnClickListener botonFace = new View.OnClickListener() {
		public void onClick(View v) {
			if (isNetworkAvailable()){
				// Set before authorize because the result arrives later in ResponseListener, which
				// reads it to pick the text.
				tipoCompartir = 1;
				adapter.authorize(c, Provider.FACEBOOK);
			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.senseconexio));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Re-enables the three buttons once the offline notice is accepted.
						ponerClickable();
					}
				});
				adb.show();
			}
		}
	};
	public View.OnClickListener botonTwitter = new View.OnClickListener() {
		public void onClick(View v) {
			if (isNetworkAvailable()){
				tipoCompartir = 0;
				adapter.authorize(c, Provider.TWITTER);
			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.senseconexio));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ponerClickable();
					}
				});
				adb.show();
			}
		}
	};
	public View.OnClickListener botonEmail = new View.OnClickListener() {
		public void onClick(View v) {
			// The buttons stay disabled only while the chooser is started; they are re-enabled
			// right after it, or when the offline notice is dismissed.
			quitarClickable();
			if (isNetworkAvailable()){
				EnviarLink();
				ponerClickable();

			} else {
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.senseconexio));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						ponerClickable();
					}
				});
				adb.show();
			}
		}
	};
	
	private View.OnClickListener botonBack = new View.OnClickListener() {
		public void onClick(View v) {
			backPressed();
		}
	};

	private void quitarClickable() {
		face.setClickable(false);
		mail.setClickable(false);
		twitter.setClickable(false);
	}
	
	private void ponerClickable(){
		face.setClickable(true);
		mail.setClickable(true);
		twitter.setClickable(true);
	}
	
	private void EnviarLink() {
		final Intent emailIntent = new Intent(Intent.ACTION_SEND);
		String subject = c.getString(R.string.mailsubject);
		String text = c.getString(R.string.compartirtext);
		emailIntent.setType("text/plain");
		// The recipient is left empty so the user fills it in the chosen app.
		emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser offers every app that handles a plain text send, not only mail clients.
		c.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * True as soon as any network reports CONNECTED; a missing service, a null list or an empty
	 * list gives false.
	 */
	private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {

                for (int i = 0; i < info.length; i++) {

                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	
                        return true;
                    }
                }
            }
        }

        return false;
	}	

	private final class ResponseListener implements DialogListener {
		public void onComplete(Bundle values) {
			Log.v("Custom-UI", "onComplete");
		
			// Example: after the Twitter button tipoCompartir is 0 and the tweet text is posted;
			// after the Facebook button it is 1 and the Facebook text is posted.
			if (tipoCompartir == 0)
				postToTwitterText(c.getString(R.string.mrw_comparte_mistwit));
			else
				postToFacebookText(c.getString(R.string.mrw_comparte_mistface));
		}

		public void onError(SocialAuthError error) {
			// Twitter authorization is retried on failure
			if (tipoCompartir == 0) {
				adapter.authorize(c, Provider.TWITTER);
			}
			// Facebook errors are only logged, so the user can press the button again.
			Log.v("Custom-UI", "Error");
		}
  
		public void onCancel() {
			Log.v("Custom-UI", "Cancelled");
		}

		public void onBack() {
			Log.v("Custom-UI", "Dialog Closed by pressing Back Key");

		}
	}
	
	private void postToTwitterText(String texto) {
		try {
			// A new progress dialog replaces mDialog on each post, and MessageListener dismisses
			// whichever one is current.
			mDialog = new ProgressDialog(c);
            // The no-title feature is requested before show, while the dialog is not yet built.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setMessage("Sending...");
            mDialog.show();
            // Same steps as postToFacebookText; only the text passed in differs, and the target
            // network is not chosen here but left to the adapter.
            adapter.updateStatus(texto, new MessageListener(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void postToFacebookText(String texto) {
		try {
			mDialog = new ProgressDialog(c);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setMessage("Sending...");
            mDialog.show();
            adapter.updateStatus(texto, new MessageListener(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private final class MessageListener implements SocialAuthListener<Integer> {
		public void onExecute(String provider, Integer t) {
			// The progress dialog is closed first so the result dialog appears on its own.
			mDialog.dismiss();
			// Statuses 200, 201 and 204 count as success; any other value, such as 403 or the 0
			// passed from onError, shows the failure message.
			if (t == 200 || t == 201 || t == 204) {
				
				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.mrw_comparte_postok));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				adb.show();
				
			} else {

				AlertDialog.Builder adb = new AlertDialog.Builder(c);
				adb.setCancelable(false);
				adb.setMessage(c.getString(R.string.mrw_comparte_postfailed));
				adb.setPositiveButton(c.getString(R.string.aceptar), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				adb.show();

			}
		}

		/**
		 * A post that fails with no status is told like a refused one, and its dialog closes.
		 */
		public void onError(SocialAuthError e) {
			onExecute(null, 0);
		}
	}

	private void backPressed() {

		// Starts Principal with inici set to false, plays the custom transition, and finishes this
		// activity so it leaves the back stack.
		Intent intent = new Intent();
		intent.setClass(Comparte.this, Principal.class);
		intent.putExtra("inici", false);
		startActivity(intent);
		overridePendingTransition(R.anim.in_animation, R.anim.out_animation);
		finish();
	}

	
	/**
	 * The back key goes to Principal through backPressed. Other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			backPressed();
			
		}
		// Returning true for the back key keeps the default back handling from also running after
		// backPressed.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
