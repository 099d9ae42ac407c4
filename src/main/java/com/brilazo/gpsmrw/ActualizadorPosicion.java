/*
 * Receives the position broadcast that Localizador sends and stores it for later reads. Only while
 * one of two listed packages owns the top task does it write latitude, longitude and accuracy as
 * strings into the "MisPreferenciasMrw" shared preferences; other broadcasts and background
 * moments are ignored.
 */
package com.brilazo.gpsmrw;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;

public class ActualizadorPosicion extends BroadcastReceiver {
	SharedPreferences prefs;
	@Override
	public void onReceive(Context context, Intent intent) {
			Log.v("Localizador","Localizado correctamente");
			String action = intent.getAction();
			if("com.brilazo.gpsmrw.localizador".equals(action) && isAppRunning(context)){
				Log.v("Localizador","Localizado correctamente");
				// Missing extras fall back to 0.0 for the coordinates and 0 for accuracy, so an
				// absent value is stored as "0.0" rather than skipped.
				Double latitud=intent.getDoubleExtra("latitud",0.0);
				Double longitud=intent.getDoubleExtra("longitud",0.0);
				Float ac=intent.getFloatExtra("ac",0);
				Log.v("Localizador", "Latitud= "+latitud+"  - Longitud= "+longitud);
				prefs = context.getSharedPreferences("MisPreferenciasMrw", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("Latitud",  latitud+"");
				editor.putString("Longitud", longitud+"");
				editor.putString("Accuracy", ac+"");
				// commit() writes synchronously, so all three keys are saved together before
				// onReceive returns.
				editor.commit();
			}
	}
	/**
	 * Reads only the single most recent task and returns true when its top activity's package
	 * equals either name, ignoring case.
	 */
	private boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		if(componentInfo.getPackageName().equalsIgnoreCase("com.brilazo.mrw") || componentInfo.getPackageName().equalsIgnoreCase("com.brilazo.compartemrw"))
			return true;
		else
			return false;
	}
}
