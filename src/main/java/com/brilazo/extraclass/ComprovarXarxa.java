/*
 * Answers whether the device has a usable connection and what kind of phone radio it has. Each
 * public call stores the given context and runs findDeviceType first, because the network check
 * reads phoneType: devices without telephony count only a connected wifi network, all others any
 * connected network.
 */
package com.brilazo.extraclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class ComprovarXarxa{
	private Context c;
	boolean conexio = false;
	private String phoneType = "";
	
	public boolean getConnexio(Context c){
		this.c = c;
		findDeviceType();
		return  isNetworkAvailable();
	}
	public String getPhoneType(Context c){
		this.c = c;
		findDeviceType();
		return phoneType;
	}
	
	private boolean isNetworkAvailable() {
        
		// A null service or a null network list gives false.
		ConnectivityManager connectivity = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();

            if (info != null) {

                for (int i = 0; i < info.length; i++) {

                	// Devices without telephony only count a connected wifi network
                	if ( phoneType.compareTo("NONE")==0 ){
	                	
                		if ((info[i].getTypeName().toLowerCase().compareTo("wifi")==0) && (info[i].getState() == NetworkInfo.State.CONNECTED)){
	                        return true;
	                	}
                	}
                	else if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	
                        return true;
                    } 
                }
            } 
        }
        return false;
	}	

    public void findDeviceType() {
		String serviceName = Context.TELEPHONY_SERVICE;
		TelephonyManager m_telephonyManager = (TelephonyManager)c.getSystemService(serviceName);
		
		// Types other than none, GSM or CDMA leave phoneType as it was, so on a fresh instance it
		// stays empty and the any-network rule applies.
		int deviceType = m_telephonyManager.getPhoneType();
		
		switch (deviceType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			phoneType = "NONE";
			break;
		case TelephonyManager.PHONE_TYPE_GSM:
			phoneType = "GSM";
			break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			phoneType = "CDMA";
			break;
		}
    }
}
