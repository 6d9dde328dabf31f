package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap route search's bus route result (no registry serves that SDK).
 */
public class BusRouteResult extends RouteResult<BusPath> {
	BusRouteResult(RouteSearch.FromAndTo fromAndTo, List<BusPath> paths) {
		super(fromAndTo, paths);
	}
}
