/*
 * Stand-in for the analytics service's hit builder (an analytics service is not rebuilt here).
 * It collects an event's or a social action's fields into the map that EasyTracker logs.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new LinkedHashMap<String, String>();

	private MapBuilder put(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().put("hitType", "event").put("category", category).put("action", action)
				.put("label", label).put("value", value == null ? null : String.valueOf(value));
	}

	public static MapBuilder createSocial(String network, String action, String target) {
		return new MapBuilder().put("hitType", "social").put("network", network).put("action", action)
				.put("target", target);
	}

	public Map<String, String> build() {
		return new LinkedHashMap<String, String>(map);
	}
}
