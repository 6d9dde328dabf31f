package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

/**
 * Part of the stand-ins for the AMap route search, not an SDK class: the paths found between two
 * points.
 */
public class RouteResult<P extends RoutePath> {
	private final RouteSearch.FromAndTo fromAndTo;
	private final List<P> paths;

	RouteResult(RouteSearch.FromAndTo fromAndTo, List<P> paths) {
		this.fromAndTo = fromAndTo;
		this.paths = paths;
	}

	public List<P> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return fromAndTo.from;
	}

	public LatLonPoint getTargetPos() {
		return fromAndTo.to;
	}
}
