package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap geocoding service (no registry serves its SDK, and its server can't be had):
 * it answers from the place list (see Places) on the main thread, as the service's replies come, with
 * code 0. Geocoding looks the name up; reverse geocoding gives the nearest place.
 */
public class GeocodeSearch {
	public static final String AMAP = "amap";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		handler.post(new Runnable() {
			public void run() {
				List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
				for (PoiItem place : Places.match(query.name, query.city))
					addresses.add(new GeocodeAddress(place));
				listener.onGeocodeSearched(new GeocodeResult(addresses), 0);
			}
		});
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		handler.post(new Runnable() {
			public void run() {
				PoiItem place = Places.nearest(query.point);
				listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(Places.address(place))), 0);
			}
		});
	}
}
