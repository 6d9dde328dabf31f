package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-ins for the AMap route search, not an SDK class: a path from one point straight to
 * another, with its length in metres. The route overlays draw its points.
 */
public class RoutePath {
	private final List<LatLonPoint> points;
	private final float distance;

	RoutePath(LatLonPoint from, LatLonPoint to) {
		points = Arrays.asList(from, to);
		distance = Places.distance(from, to);
	}

	public List<LatLonPoint> getPoints() {
		return points;
	}

	public float getDistance() {
		return distance;
	}
}
