/*
 * Stand-in for Google Analytics v3's MapBuilder, which no registry here serves.
 * It keeps only the members the app calls; the EasyTracker stand-in drops what it builds.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder();
	}

	public Map<String, String> build() {
		return new HashMap<String, String>();
	}
}
