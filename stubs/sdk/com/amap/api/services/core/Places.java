package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-ins for the AMap search SDK, not an SDK class: the small place list they answer
 * from. It is stubs/places/amap_places.tsv, on the class path as /amap_places.tsv, one place a line:
 * name, city, district, street, latitude, longitude, tab-separated.
 */
public final class Places {
	private static List<PoiItem> places;

	private Places() {
	}

	public static synchronized List<PoiItem> all() {
		if (places == null) {
			List<PoiItem> list = new ArrayList<PoiItem>();
			InputStream in = Places.class.getResourceAsStream("/amap_places.tsv");
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] f = line.split("\t");
					if (line.startsWith("#") || f.length < 6)
						continue;
					list.add(new PoiItem(f[0], f[1], f[2], f[3], new LatLonPoint(
							Double.parseDouble(f[4]), Double.parseDouble(f[5]))));
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException("place list unreadable", e);
			}
			places = list;
		}
		return places;
	}

	/**
	 * City, district, street and name in one line.
	 */
	public static String address(PoiItem place) {
		return place.getCityName() + place.getAdName() + place.getSnippet() + place.getTitle();
	}

	/**
	 * Places whose address holds the text, or whose name the text holds, in the city (any city when
	 * it is empty; "北京" and "北京市" name the same one).
	 */
	public static List<PoiItem> match(String text, String city) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem place : all()) {
			boolean inCity = city == null || city.length() == 0
					|| place.getCityName().startsWith(city) || city.startsWith(place.getCityName());
			if (inCity && text != null && (address(place).contains(text) || text.contains(place.getTitle())))
				found.add(place);
		}
		return found;
	}

	public static PoiItem nearest(LatLonPoint point) {
		PoiItem best = null;
		for (PoiItem place : all()) {
			if (best == null || distance(point, place.getLatLonPoint()) < distance(point, best.getLatLonPoint()))
				best = place;
		}
		return best;
	}

	/**
	 * Great-circle distance in metres.
	 */
	public static float distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
	}
}
