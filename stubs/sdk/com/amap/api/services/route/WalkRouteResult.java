package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap route search's walk route result (no registry serves that SDK).
 */
public class WalkRouteResult extends RouteResult<WalkPath> {
	WalkRouteResult(RouteSearch.FromAndTo fromAndTo, List<WalkPath> paths) {
		super(fromAndTo, paths);
	}
}
