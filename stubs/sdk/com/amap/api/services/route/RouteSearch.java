/*
 * Each calculate call posts its work to the main looper and reads the listener only when that task
 * runs, so the listener may be set after the call but before the task runs; unlike the real SDK,
 * which asks its servers for road routes, nothing leaves the device.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap route search service (no registry serves its SDK, and its server can't be had):
 * on the main thread, with code 0, it answers one path straight from the start to the target with its
 * distance, or none when either point is missing. Modes, city and the rest are not read.
 */
public class RouteSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}

		boolean complete() {
			return from != null && to != null;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateBusRouteAsyn(final BusRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				FromAndTo ends = query.fromAndTo;
				List<BusPath> paths = new ArrayList<BusPath>();
				if (ends.complete())
					paths.add(new BusPath(ends.from, ends.to));
				listener.onBusRouteSearched(new BusRouteResult(ends, paths), 0);
			}
		});
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				FromAndTo ends = query.fromAndTo;
				List<DrivePath> paths = new ArrayList<DrivePath>();
				if (ends.complete())
					paths.add(new DrivePath(ends.from, ends.to));
				listener.onDriveRouteSearched(new DriveRouteResult(ends, paths), 0);
			}
		});
	}

	public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				FromAndTo ends = query.fromAndTo;
				List<WalkPath> paths = new ArrayList<WalkPath>();
				if (ends.complete())
					paths.add(new WalkPath(ends.from, ends.to));
				listener.onWalkRouteSearched(new WalkRouteResult(ends, paths), 0);
			}
		});
	}
}
