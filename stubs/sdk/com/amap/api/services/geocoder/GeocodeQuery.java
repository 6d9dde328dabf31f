package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's geocoding request (no registry serves that SDK): the name to look
 * up and the city to look in ("" for any).
 */
public class GeocodeQuery {
	final String name;
	final String city;

	public GeocodeQuery(String name, String city) {
		this.name = name;
		this.city = city;
	}
}
