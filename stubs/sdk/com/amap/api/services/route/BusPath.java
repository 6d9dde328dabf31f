package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AMap route search's bus path (no registry serves that SDK): one ride, named after the
 * places nearest its two ends, at 15 km/h.
 */
public class BusPath extends RoutePath {
	private final List<BusStep> steps;

	BusPath(LatLonPoint from, LatLonPoint to) {
		super(from, to);
		String name = Places.nearest(from).getTitle() + "-" + Places.nearest(to).getTitle();
		steps = Collections.singletonList(new BusStep(new RouteBusLineItem(name,
				Math.max(1, Math.round(getDistance() / 250)))));
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	public float getBusDistance() {
		return getDistance();
	}
}
