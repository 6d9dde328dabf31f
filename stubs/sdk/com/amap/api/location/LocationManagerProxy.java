package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK (no registry serves it; locating is the device's): it reports a
 * position given by a setting, at once and then every minTime ms until the updates are removed. The
 * setting is "location" ("latitude,longitude") in the shared preferences "sdk_stubs"; without it, the
 * first place of the place list (see Places). City and address ("desc") are the nearest place's.
 */
public class LocationManagerProxy {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> updates = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy(Context context) {
		this.context = context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			public void run() {
				listener.onLocationChanged(fix(provider));
				handler.postDelayed(this, minTime);
			}
		};
		updates.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = updates.remove(listener);
		if (report != null)
			handler.removeCallbacks(report);
	}

	public void destory() {
		for (Runnable report : updates.values())
			handler.removeCallbacks(report);
		updates.clear();
	}

	private AMapLocation fix(String provider) {
		String setting = context.getSharedPreferences("sdk_stubs", Context.MODE_PRIVATE).getString("location", null);
		LatLonPoint point = Places.all().get(0).getLatLonPoint();
		if (setting != null) {
			String[] latLng = setting.split(",");
			point = new LatLonPoint(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
		}
		PoiItem place = Places.nearest(point);
		AMapLocation location = new AMapLocation(provider, place.getCityName());
		location.setLatitude(point.getLatitude());
		location.setLongitude(point.getLongitude());
		Bundle extras = new Bundle();
		extras.putString("desc", Places.address(place));
		location.setExtras(extras);
		return location;
	}
}
