package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

/**
 * Stand-in for the AMap driving route overlay (no registry serves it): see RouteOverlay.
 */
public class DrivingRouteOverlay extends RouteOverlay {
	public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint target) {
		super(aMap, path, start, target, 0xFFE07B00);
	}
}
