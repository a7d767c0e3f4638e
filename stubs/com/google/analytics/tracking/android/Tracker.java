/*
 * Stand-in for the analytics client's tracker (see com.google.a.a.a.bh): it sends nothing.
 */
package com.google.analytics.tracking.android;

import com.google.a.a.a.bh;

public class Tracker extends bh {

	public void sendEvent(String category, String action, String label, Long value) {
		a(category, action, label, value);
	}
}
