package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's POI (no registry serves that SDK): one place of the stand-ins'
 * place list (see Places), with its name, street, district and city.
 */
public class PoiItem {
	private final String title;
	private final String snippet;
	private final String adName;
	private final String cityName;
	private final LatLonPoint point;

	PoiItem(String title, String cityName, String adName, String snippet, LatLonPoint point) {
		this.title = title;
		this.cityName = cityName;
		this.adName = adName;
		this.snippet = snippet;
		this.point = point;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getAdName() {
		return adName;
	}

	public String getCityName() {
		return cityName;
	}
}
