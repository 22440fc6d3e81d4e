/*
 * Shows up to 20 hotels near the intent's coordinates as map markers when the order type is
 * "jiudian", skipping the hotel already marked. init sets the hotel icon before starting the
 * query, and the subscriber adds one overlay per hotel with a Bundle of id, name, picture and
 * price. Tapping such a marker recenters the map and shows a single reused tip built from that
 * Bundle. Tapping the tip merges the marker's data with the intent's order-type Bundle into a
 * sticky HotelParams, then routes to the hotel detail page.
 */
package com.prilalio.hotel;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.api.ApiClient;
import prilalio.common.location.MarkMapActivity;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.hotel.api.HotelApi;
import com.prilalio.hotel.model.Hotel;
import com.prilalio.hotel.model.HotelParams;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class HotelMarkMapActivity extends MarkMapActivity {
    /**
     * Created on the first qualifying marker tap and reused afterwards, so a single TextView backs
     * every info window this screen shows.
     */
    private TipHolder tipHolder;

    @Override
    protected void init() {
        super.init();
        // Only the "jiudian" order type gets the hotel icon and the nearby query; missing lat or
        // lng extras fall back to 0.
        if (TextUtils.equals("jiudian", orderType)) {
            // Assigned before the query starts, because the subscriber reads markerIcon when it
            // builds each marker.
            markerIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_hotel);
            loadNearbyHotels(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lng", 0));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The base handling always runs; the hotel tip is added only for markers that carry extra
        // info under the hotel order type, and true is returned in every case.
        super.onMarkerClick(marker);
        final Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo != null && TextUtils.equals("jiudian", orderType)) {
            LatLng ll = marker.getPosition();
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(ll);
            baiduMap.animateMapStatus(mapStatusUpdate);

            if (tipHolder == null) {
                tipHolder = new TipHolder();
                tipHolder.tipView = new TextView(this);
                tipHolder.tipView.setBackgroundResource(R.drawable.ic_tips_pop);
                Drawable drawable = DrawableCompat.wrap(tipHolder.tipView.getBackground());
                // The background is wrapped first so that the tint is applied through the
                // compatibility wrapper.
                DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.alpha_black_50));
                tipHolder.tipView.setTextColor(ContextCompat.getColor(this, R.color.a1_white));
                tipHolder.tipView.setSingleLine(true);
            }

            // The label is the hotel name, five spaces, then the price as formated by formatYuan,
            // both read from the tapped marker's Bundle.
            tipHolder.tipView.setText(extraInfo.getString("hotelName") + "     " + FormatUtils.formatYuan(extraInfo.getFloat("price")));
            // The negative offset raises the info window above the marker position by the 32dp
            // dimension.
            int offset = -getResources().getDimensionPixelOffset(R.dimen.dimen_32dp);
            InfoWindow mInfoWindow = new InfoWindow(tipHolder.tipView, ll, offset);
            baiduMap.showInfoWindow(mInfoWindow);
            // The listener is replaced on every tap so that it captures the Bundle of the marker
            // tapped last.
            tipHolder.tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search context such as channel, city and dates comes from the intent Bundle
                    // stored under the order type; totalDays falls back to 1.
                    Bundle bundle = getIntent().getBundleExtra(orderType);
                    HotelParams params = new HotelParams();
                    params.channel = bundle.getString("channel");
                    params.cityId = bundle.getString("cityId");
                    params.cityName = bundle.getString("cityName");
                    params.hotelId = extraInfo.getString("hotelId");
                    params.hotelName = extraInfo.getString("hotelName");
                    params.inDateStr = bundle.getString("inDateStr");
                    params.outDateStr = bundle.getString("outDateStr");
                    params.totalDays = bundle.getInt("totalDays", 1);
                    params.arrivalDate = bundle.getString("arrivalDate");
                    params.departureDate = bundle.getString("departureDate");
                    // Posted sticky before navigating so that the detail page can still receive it
                    // after it starts.
                    EventBus.getDefault().postSticky(params);
                    ARouter.getInstance().build("/jiudian/detail").navigation(HotelMarkMapActivity.this);
                }
            });
        }
        return true;
    }

    /**
     * Requests page 1 with 20 hotels sorted by ascending distance from lat and lng, using channel,
     * dates and city from the intent's order-type Bundle.
     */
    private void loadNearbyHotels(double lat, double lng) {
        final Bundle bundle = getIntent().getBundleExtra(orderType);
        final ArrayMap<String, Object> params = new ArrayMap<>(10);
        params.put("DistanceType", 0);
        params.put("channel", bundle.get("channel"));
        params.put("ArrivalDate", bundle.get("arrivalDate"));
        params.put("DepartureDate", bundle.get("departureDate"));
        params.put("CityId", bundle.get("cityId"));
        params.put("lat", lat);
        params.put("lng", lng);
        params.put("Sort", "DistanceAsc");
        params.put("PageIndex", 1);
        params.put("PageSize", 20);
        bindSubscriptions(ApiClient.of().createService(HotelApi.class).queryHotels(params).map(new Func1<Result<JsonObject>, List<Hotel>>() {
            @Override
            public List<Hotel> call(Result<JsonObject> result) {
                // The "hotels" array is parsed only when the code is 0 and data is present;
                // otherwise the mapping yields null.
                return result.code == 0 && result.data != null ? GsonUtils.<ArrayList<Hotel>>fromJsonWithType(result.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {}.getType()) : null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Hotel>>() {
            @Override
            public void call(List<Hotel> hotels) {
                if (!ListUtils.isEmpty(hotels)) {
                    // The id of the hotel the screen was opened for, used to skip its duplicate
                    // marker.
                    String hotelId = bundle.getString("hotelId");
                    // One converter is reused for every hotel: each position is converted from the
                    // COMMON coordinate type before it is placed on the map.
                    CoordinateConverter converter = new CoordinateConverter();
                    converter.from(CoordinateConverter.CoordType.COMMON);
                    for (Hotel hotel : hotels) {
                        // The hotel currently shown is already marked on the map
                        if (hotelId != null && hotelId.equals(hotel.id))
                            continue;
                        converter.coord(new LatLng(hotel.lat, hotel.lng));
                        LatLng latLng = converter.convert();
                        MarkerOptions options = new MarkerOptions()
                                .position(latLng)
                                .icon(markerIcon)
                                .zIndex(8);
                        options.animateType(MarkerOptions.MarkerAnimateType.grow);
                        Overlay overlay = baiduMap.addOverlay(options);
                        // Holds the keys onMarkerClick reads (hotelId, hotelName, price) plus the
                        // picture.
                        Bundle info = new Bundle(4);
                        info.putString("hotelId", hotel.id);
                        info.putString("hotelName", hotel.name);
                        info.putString("pic", hotel.pic);
                        info.putFloat("price", hotel.price);
                        overlay.setExtraInfo(info);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the error is only logged and no markers are added.
                ErrorLogger.logError(throwable, throwable.getMessage());
            }
        }));
    }

    /**
     * Keeps the lazily built tip view so it survives between marker taps.
     */
    static class TipHolder {
        TextView tipView;
    }
}
