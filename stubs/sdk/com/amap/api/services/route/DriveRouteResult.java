package com.amap.api.services.route;

import java.util.List;

/**
 * Stand-in for the AMap route search's drive route result (no registry serves that SDK).
 */
public class DriveRouteResult extends RouteResult<DrivePath> {
	DriveRouteResult(RouteSearch.FromAndTo fromAndTo, List<DrivePath> paths) {
		super(fromAndTo, paths);
	}
}
