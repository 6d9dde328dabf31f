package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search SDK's reverse-geocoding request (no registry serves that SDK). The
 * answer is the nearest place whatever the radius; the coordinate type is not read.
 */
public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}
