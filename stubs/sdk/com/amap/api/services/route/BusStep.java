package com.amap.api.services.route;

/**
 * Stand-in for the AMap route search's bus step (no registry serves that SDK).
 */
public class BusStep {
	private final RouteBusLineItem busLine;

	BusStep(RouteBusLineItem busLine) {
		this.busLine = busLine;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
