/*
 * Stand-in for the analytics client's tracker, which no package registry serves. It sends nothing:
 * each hit is logged under the tag "Analytics" and kept in hits, so a run can read what was
 * tracked.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	/** Every hit this tracker was given, oldest first, as "view|..", "event|.." or "timing|..". */
	public final List<String> hits = new ArrayList<String>();

	private void hit(String text) {
		Log.i("Analytics", text);
		synchronized (hits) {
			hits.add(text);
		}
	}

	public void sendView(String screen) {
		hit("view|" + screen);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		hit("event|" + category + "|" + action + "|" + label + "|" + value);
	}

	public void sendTiming(String category, long millis, String name, String label) {
		hit("timing|" + category + "|" + millis + "|" + name + "|" + label);
	}
}
