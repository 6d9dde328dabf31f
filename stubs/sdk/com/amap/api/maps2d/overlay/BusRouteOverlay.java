package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

/**
 * Stand-in for the AMap bus route overlay (no registry serves it): see RouteOverlay.
 */
public class BusRouteOverlay extends RouteOverlay {
	public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint target) {
		super(aMap, path, start, target, 0xFF4A7DB1);
	}
}
