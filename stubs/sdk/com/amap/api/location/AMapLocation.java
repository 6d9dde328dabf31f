package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK's fix (no registry serves that SDK): an android Location with the
 * city, and the address in its extras under "desc".
 */
public class AMapLocation extends Location {
	private final String city;

	AMapLocation(String provider, String city) {
		super(provider);
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
