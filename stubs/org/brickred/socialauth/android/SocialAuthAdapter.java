/*
 * Stand-in for SocialAuth's Android SDK, a sign-in service that no registry serves. authorize
 * completes at once for a provider that was added and reports an error for any other. updateStatus
 * keeps the text for the provider last authorized and reports 200 when that provider is authorized,
 * 401 when none is.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.os.Bundle;

import java.util.EnumMap;
import java.util.Map;

public class SocialAuthAdapter {

	public enum Provider {
		TWITTER, FACEBOOK
	}

	private final DialogListener listener;
	private final Map<Provider, Integer> providers = new EnumMap<Provider, Integer>(Provider.class);
	private final Map<Provider, String> callbacks = new EnumMap<Provider, String>(Provider.class);
	final Map<Provider, String> statuses = new EnumMap<Provider, String>(Provider.class);
	private Provider authorized;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	public void addProvider(Provider provider, int logo) {
		providers.put(provider, logo);
	}

	public void addCallBack(Provider provider, String callBack) {
		callbacks.put(provider, callBack);
	}

	public void authorize(Context context, Provider provider) {
		if (providers.containsKey(provider)) {
			authorized = provider;
			Bundle values = new Bundle();
			values.putString("provider", provider.name().toLowerCase());
			if (callbacks.containsKey(provider)) {
				values.putString("callback", callbacks.get(provider));
			}
			listener.onComplete(values);
		} else {
			listener.onError(new SocialAuthError(provider + " was not added", null));
		}
	}

	public void updateStatus(String message, SocialAuthListener<Integer> statusListener, boolean shareAll) {
		if (authorized == null) {
			statusListener.onExecute(null, 401);
			return;
		}
		statuses.put(authorized, message);
		statusListener.onExecute(authorized.name().toLowerCase(), 200);
	}
}
