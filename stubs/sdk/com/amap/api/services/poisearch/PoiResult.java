package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Stand-in for the AMap search SDK's POI search result (no registry serves that SDK): one page of
 * places, with the query it answers.
 */
public class PoiResult {
	private final PoiSearch.Query query;
	private final List<PoiItem> pois;

	PoiResult(PoiSearch.Query query, List<PoiItem> pois) {
		this.query = query;
		this.pois = pois;
	}

	public PoiSearch.Query getQuery() {
		return query;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
