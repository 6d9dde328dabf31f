package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's point (no registry serves that SDK): a latitude and longitude
 * pair, as the route, geocoding and POI stand-ins take and return it.
 */
public class LatLonPoint {
	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
