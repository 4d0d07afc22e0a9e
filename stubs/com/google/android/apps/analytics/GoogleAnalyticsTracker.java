/*
 * Stand-in for the Google Analytics SDK's tracker, which no package registry serves. It keeps what
 * was tracked in memory and sends nothing: dispatch drops the queued hits.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> hits = new ArrayList<String>();
	private String accountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		this.accountId = accountId;
	}

	public void trackPageView(String page) {
		hits.add(accountId + " page " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		hits.add(accountId + " event " + category + "/" + action + "/" + label + "/" + value);
	}

	public void dispatch() {
		hits.clear();
	}

	public void stop() {
		accountId = null;
	}
}
