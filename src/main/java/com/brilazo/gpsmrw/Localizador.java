/*
 * Background service that picks a location provider, listens for fixes and rebroadcasts each fix
 * as an ACTION intent, which ActualizadorPosicion stores. onCreate enables that receiver component
 * and starts listening. onDestroy removes the listener and disables the receiver again, so the
 * receiver is active only while the service lives. A fix is forwarded only while a package from
 * the two-name list owns the top task; otherwise the service stops itself.
 */
package com.brilazo.gpsmrw;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class Localizador extends Service {

	/**
	 * Starts from getLastKnownLocation and is replaced by each forwarded update.
	 */
	Location loc=null;
	private LocationListener locListener;
	/**
	 * Provider name chosen by comenzarLocalizacion; null or empty means no provider was found.
	 */
	private String best;
	private LocationManager locManager;
	private static final String ACTION="com.brilazo.gpsmrw.localizador";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ComponentName receiver = new ComponentName(this, ActualizadorPosicion.class);
		PackageManager pm = getPackageManager();
		int status = pm.getComponentEnabledSetting(receiver);
		// The DEFAULT state leaves the manifest's setting as it is, and only an explicit DISABLED
		// state is switched to ENABLED; DONT_KILL_APP keeps the running process alive through the
		// change.
		if(status==PackageManager.COMPONENT_ENABLED_STATE_DEFAULT){}
		else if(status==PackageManager.COMPONENT_ENABLED_STATE_DISABLED){
			pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);			
		}
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Log.v("Localizador","Creem el servei");
		// Without a LocationManager there is nothing to listen to, so the service ends at once.
		if(locManager!=null)
			comenzarLocalizacion();
		else
			stopSelf();	
	}

	public void onDestroy() {
		super.onDestroy();
		Log.v("location","Localizador destruit");
		// Both checks are needed because locListener stays null when no provider was found or
		// setup threw.
		if(locManager!=null && locListener!=null)locManager.removeUpdates(locListener);
		ComponentName receiver = new ComponentName(this, ActualizadorPosicion.class);
		PackageManager pm = getPackageManager();
		int status = pm.getComponentEnabledSetting(receiver);
		if(status==PackageManager.COMPONENT_ENABLED_STATE_ENABLED){
			pm.setComponentEnabledSetting(receiver,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Fallback chain: first an enabled provider meeting fine accuracy; then any provider, enabled
	 * or not, favouring low power and coarse accuracy; then any provider with fine accuracy. If
	 * all three give null or empty, no listener is registered and the service stays running
	 * without updates.
	 */
	private void comenzarLocalizacion() {
		try {
			calcBestProvider();
			if(best==null || TextUtils.isEmpty(best))
				getProveidorWifi();
			if (best==null || TextUtils.isEmpty(best))
				getProveidorGPS();
			if (best!=null && !TextUtils.isEmpty(best)){
				loc=locManager.getLastKnownLocation(best);
				locListener = new LocationListener() {

					@Override
					public void onLocationChanged(Location location) {

						if(isAppRunning()){
							loc=location;
							Double latitud=location.getLatitude();
							Double longitud=location.getLongitude();
							Float ac=location.getAccuracy();
							Intent intent = new Intent(ACTION);							
							// Addressed to this app, so the receiver in the manifest gets it from API 26 on.
							intent.setPackage(getPackageName());
							intent.putExtra("latitud",latitud);
							intent.putExtra("longitud",longitud);
							intent.putExtra("ac",ac);
							sendBroadcast(intent);
						}
						else
						{
							// stopSelf leads to onDestroy, which unregisters this listener and
							// disables the receiver.
							stopSelf();
							Log.v("Localizador", "Destruim el servei");
						}
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {

					}
					@Override
					public void onProviderDisabled(String provider) {}
				};
				Log.v("Localizador","Comencem a localizar");
				// Updates come at least 30000 ms apart with a 0 m minimum distance, so elapsed
				// time alone triggers them.
				locManager.requestLocationUpdates(best,30000,0, locListener);
			}
		}catch(IllegalArgumentException e)
		{
			// Any failure during setup, such as an IllegalArgumentException for an unknown
			// provider, ends the service.
			stopSelf();
		}
		catch(Exception e)
		{
			stopSelf();
		}

	}

	private void calcBestProvider()
	{
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		// Passing true limits the choice to providers that are currently enabled.
		best = locManager.getBestProvider(criteria, true);
	}

	private void getProveidorWifi()
	{
		Criteria crit = new Criteria();
		crit.setPowerRequirement(Criteria.POWER_LOW);
		crit.setAccuracy(Criteria.ACCURACY_COARSE);
		// Passing false lets a disabled provider be returned, so updates may be requested from a
		// provider that is switched off.
		best=locManager.getBestProvider(crit, false);	
	}
	private void getProveidorGPS()
	{
		Criteria crit2 = new Criteria();
		crit2.setAccuracy(Criteria.ACCURACY_FINE);
		best=locManager.getBestProvider(crit2, false);		
	}

	private boolean isAppRunning() {
		ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		if(componentInfo.getPackageName().equalsIgnoreCase("com.brilazo.mrw") || componentInfo.getPackageName().equalsIgnoreCase("com.brilazo.compartemrw")){
			Log.v("Localizador","App isRunning");
			return true;
		}
		else
			return false;
	}
}
