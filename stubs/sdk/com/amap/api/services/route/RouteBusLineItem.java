package com.amap.api.services.route;

/**
 * Stand-in for the AMap route search's bus line (no registry serves that SDK): its name and the
 * minutes spent on it.
 */
public class RouteBusLineItem {
	private final String busLineName;
	private final int duration;

	RouteBusLineItem(String busLineName, int duration) {
		this.busLineName = busLineName;
		this.duration = duration;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public int getDuration() {
		return duration;
	}
}
