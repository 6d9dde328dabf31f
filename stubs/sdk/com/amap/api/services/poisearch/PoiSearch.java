package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap POI search service (no registry serves its SDK, and its server can't be had):
 * it answers from the place list (see Places) on the main thread with code 0, giving the asked page of
 * the places that match the keyword in the city. The type is not read.
 */
public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/**
	 * Equal only to itself, so each reply is matched to the very query it answers.
	 */
	public static class Query {
		final String key;
		final String city;
		int pageNum = 0;
		int pageSize = 20;

		public Query(String key, String type, String city) {
			this.key = key;
			this.city = city;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		handler.post(new Runnable() {
			public void run() {
				List<PoiItem> found = Places.match(query.key, query.city);
				int from = Math.min(found.size(), query.pageNum * query.pageSize);
				List<PoiItem> page = new ArrayList<PoiItem>(found.subList(from,
						Math.min(found.size(), from + query.pageSize)));
				listener.onPoiSearched(new PoiResult(query, page), 0);
			}
		});
	}
}
