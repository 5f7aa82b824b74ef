// Stand-in for the AppsFlyer attribution SDK: an ad/analytics service that is not rebuilt here.
// It records each event it is given (printed, and kept in the events list).
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	public static final List<String> events = new ArrayList<>();

	private static AppsFlyerLib instance = new AppsFlyerLib();

	private boolean started = false;
	private String customerUserId = null;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	public void start(Context context) {
		started = true;
		record("start " + context.getPackageName());
	}

	public boolean isStarted() {
		return started;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
		record("customerUserId " + id);
	}

	public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
		record(eventName + " user=" + customerUserId + " " + eventValues);
	}

	private static void record(String event) {
		String line = "AppsFlyer " + event;
		System.out.println(line);
		events.add(line);
	}
}
