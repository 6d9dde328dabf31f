package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.RoutePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-ins for the AMap route overlays (no registry serves them; map2d 6.0.0 has no overlay
 * package), not an SDK class: draws a path on the map as a green start marker, a red target marker and
 * a polyline through the path's points.
 */
public class RouteOverlay {
	private final AMap aMap;
	private final List<LatLng> points = new ArrayList<LatLng>();
	private final int color;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	RouteOverlay(AMap aMap, RoutePath path, LatLonPoint start, LatLonPoint target, int color) {
		this.aMap = aMap;
		this.color = color;
		points.add(new LatLng(start.getLatitude(), start.getLongitude()));
		for (LatLonPoint p : path.getPoints())
			points.add(new LatLng(p.getLatitude(), p.getLongitude()));
		points.add(new LatLng(target.getLatitude(), target.getLongitude()));
	}

	public void addToMap() {
		markers.add(aMap.addMarker(new MarkerOptions().position(points.get(0)).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))));
		markers.add(aMap.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))));
		line = aMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(8));
	}

	public void removeFromMap() {
		for (Marker marker : markers)
			marker.remove();
		markers.clear();
		if (line != null)
			line.remove();
		line = null;
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = LatLngBounds.builder();
		for (LatLng point : points)
			builder.include(point);
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}
}
