package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap route search's walking path (no registry serves that SDK).
 */
public class WalkPath extends RoutePath {
	WalkPath(LatLonPoint from, LatLonPoint to) {
		super(from, to);
	}
}
