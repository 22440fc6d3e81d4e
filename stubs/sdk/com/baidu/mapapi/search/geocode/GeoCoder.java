/* Stand-in for the Baidu Map SDK: geo-coding and reverse geo-coding over the stand-in's place list (com.baidu.mapapi.Places); results come on the main looper. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers from the fixed Places table instead of the online geocoding service, and posts each
 * result to the main looper. Both search calls return true even when nothing is found.
 */
public class GeoCoder {
    /** How many nearby places a reverse geo-coding lists. */
    private static final int NEARBY = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        Places.Place place = Places.geocode(option.city, option.address);
        if (place == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.location = place.location;
            result.address = place.address;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        if (option.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<Places.Place> sorted = Places.byDistance(option.location);
            // The nearest table entry is chosen however far away it is, so a point far from every
            // listed city still gets one of these addresses.
            Places.Place nearest = sorted.get(0);
            result.location = option.location;
            result.address = nearest.address;
            result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
            result.addressDetail.province = nearest.province;
            result.addressDetail.city = nearest.city;
            result.addressDetail.district = nearest.district;
            result.addressDetail.street = nearest.street;
            result.poiList = new ArrayList<>();
            for (Places.Place place : sorted) {
                if (Places.sameCity(place.city, nearest.city) && result.poiList.size() < NEARBY) {
                    result.poiList.add(place.toPoiInfo());
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
