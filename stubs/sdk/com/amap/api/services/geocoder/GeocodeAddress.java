package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

/**
 * Stand-in for the AMap search SDK's geocoding answer (no registry serves that SDK): one place of the
 * place list that GeocodeSearch found.
 */
public class GeocodeAddress {
	private final PoiItem place;

	GeocodeAddress(PoiItem place) {
		this.place = place;
	}

	public LatLonPoint getLatLonPoint() {
		return place.getLatLonPoint();
	}

	public String getCity() {
		return place.getCityName();
	}

	public String getFormatAddress() {
		return Places.address(place);
	}
}
