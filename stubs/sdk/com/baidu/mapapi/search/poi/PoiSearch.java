/* Stand-in for the Baidu Map SDK: keyword search for places in a city over the stand-in's place list (com.baidu.mapapi.Places); results come on the main looper. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the fixed Places table instead of the online service and posts each page to the main
 * looper. For example, three matches with capacity 2 give page 1 one place, while page 2 gives
 * RESULT_NOT_FOUND.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        List<Places.Place> found = Places.search(option.city, option.keyword);
        int capacity = Math.max(1, option.pageCapacity);
        int from = option.pageNum * capacity;
        result.totalPoiNum = found.size();
        result.totalPageNum = (found.size() + capacity - 1) / capacity;
        result.currentPageNum = option.pageNum;
        if (from >= found.size()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.allPoi = new ArrayList<>();
            for (Places.Place place : found.subList(from, Math.min(found.size(), from + capacity))) {
                result.allPoi.add(place.toPoiInfo());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
