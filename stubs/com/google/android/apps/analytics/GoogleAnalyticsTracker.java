/*
 * Stand-in for the Google Analytics tracker, an analytics service. It keeps the page views it is
 * given; a page view before any session throws a RuntimeException.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private String accountId;
	final List<String> pageViews = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		if (accountId == null) {
			throw new RuntimeException("trackPageView before startNewSession");
		}
		pageViews.add(page);
	}
}
