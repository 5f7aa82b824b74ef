// Stand-in for the IGAW (IGAWorks) analytics SDK: an ad/analytics service that is not rebuilt
// here. It records each event it is given (printed, and kept in the events list).
package com.igaworks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IgawCommon {
	public static final List<String> events = new ArrayList<>();

	private static boolean started = false;

	public static void startApplication(Context context) {
		started = true;
		record("start " + context.getPackageName());
	}

	public static boolean isStarted() {
		return started;
	}

	public static void retention(String activityName) {
		record("retention " + activityName);
	}

	public static void purchase(Context context, String orderId, String productId, String productName, double price, int quantity, String currency) {
		record("purchase " + orderId + " " + productId + " " + productName + " " + price + " x" + quantity + " " + currency);
	}

	private static void record(String event) {
		String line = "IGAW " + event;
		System.out.println(line);
		events.add(line);
	}
}
