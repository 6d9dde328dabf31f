package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

/**
 * Stand-in for the AMap walking route overlay (no registry serves it): see RouteOverlay.
 */
public class WalkRouteOverlay extends RouteOverlay {
	public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint target) {
		super(aMap, path, start, target, 0xFF2E9E48);
	}
}
