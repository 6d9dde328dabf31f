package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap route search's driving path (no registry serves that SDK).
 */
public class DrivePath extends RoutePath {
	DrivePath(LatLonPoint from, LatLonPoint to) {
		super(from, to);
	}
}
