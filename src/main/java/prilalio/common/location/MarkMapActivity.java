/*
 * Places one point on the map and offers to navigate to it. initMapView, run by the inherited
 * initView, reads order_type and wires the back button. init then reads the point, centres the map
 * on it at zoom 17, adds the marker and an info window with the label (and the address if given),
 * and wires the navigation button. Unlike the base init, it does not first show the last known
 * location, but it still asks LocationHelper for locations, which reach the inherited
 * onReceiveLocation.
 */
package prilalio.common.location;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.prilalio.common.R;

import prilalio.common.activity.LocationMapActivity;

import java.util.List;

/**
 * Shows one place on the map: a marker at "lat_lng" (or the "lat"/"lng" extras, converted from
 * common coordinates), a label ("label") with an optional address ("_address"), and a button
 * that opens a navigation app. order_type tells subclasses which service opened it.
 */
public class MarkMapActivity extends LocationMapActivity implements BaiduMap.OnMarkerClickListener {

    public static final String LAT_LNG = "lat_lng";
    public static final String ADDRESS = "_address";
    public static final String LABEL_NAME = "label";
    public static final String GOOGLE_LAT = "lat";
    public static final String GOOGLE_LNG = "lng";

    protected String orderType;
    /**
     * Icon of the further markers a subclass adds.
     */
    protected BitmapDescriptor markerIcon;
    private BitmapDescriptor markBitmapCenter;
    private LatLng mLatLng;

    @Override
    protected int getLayoutId() {
        return R.layout.act_mark_map;
    }

    @Override
    protected void initMapView() {
        super.initMapView();
        orderType = getIntent().getStringExtra("order_type");
        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void init() {
        mLatLng = getIntent().getParcelableExtra(LAT_LNG);
        double mLat = 0, mLng = 0;
        // Without "lat_lng", the point comes from the "lat"/"lng" extras (0 when missing) and is
        // converted from common coordinates into the map's own. mLat and mLng keep the raw values
        // for the navigation link and stay 0 when "lat_lng" is given.
        if (mLatLng == null) {
            mLat = getIntent().getDoubleExtra(GOOGLE_LAT, 0);
            mLng = getIntent().getDoubleExtra(GOOGLE_LNG, 0);
            mLatLng = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(mLat, mLng)).convert();
        }

        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mLatLng).zoom(17.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        markBitmapCenter = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_mark);
        MarkerOptions option = new MarkerOptions().position(mLatLng).icon(markBitmapCenter).zIndex(9);
        option.animateType(MarkerOptions.MarkerAnimateType.grow);
        baiduMap.addOverlay(option);

        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.ic_tips_pop);
        String labelName = getIntent().getStringExtra(LABEL_NAME);
        if (labelName == null) {
            labelName = "";
        }
        // At most the first 20 characters of the label are shown.
        if (labelName.length() > 20) {
            labelName = labelName.substring(0, 20);
        }
        final String address = getIntent().getStringExtra(ADDRESS);
        // With no address, the window shows a single orange line with the label only. Otherwise it
        // shows the label in large dark text above the address in grey, with a location icon at
        // its left.
        if (TextUtils.isEmpty(address)) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
            textView.setSingleLine(true);
            textView.setText(labelName);
        } else {
            textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_8dp));
            textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_location, 0, 0, 0);
            textView.setText(Html.fromHtml("<font color='#111111'><big>" + labelName + "</big></font><br><font color='#888888'>"
                    + address + "</font>"));
        }
        // The window is anchored at the marker's point with a y offset of minus 32dp.
        baiduMap.showInfoWindow(new InfoWindow(textView, mLatLng, -getResources().getDimensionPixelOffset(R.dimen.dimen_32dp)));
        // Copies of the raw extras for the click listener, which can only capture effectively
        // final locals.
        final double lat = mLat, lng = mLng;
        findViewById(R.id.iv_btn_map_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. "geo:31.2,121.4?q=label", with the label URI-encoded.
                String label = getIntent().getStringExtra(LABEL_NAME);
                // A raw value of 0 (not given, or "lat_lng" used) falls back to the converted
                // point. The query uses the full label extra, not the 20-character cut shown in
                // the window.
                Uri location = Uri.parse("geo:" + (lat == 0 ? mLatLng.latitude : lat) + "," + (lng == 0 ? mLatLng.longitude : lng)
                        + "?q=" + Uri.encode(label == null ? "" : label));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
                // The intent is started only when some installed app handles geo URIs. Otherwise a
                // dialog tells the user that no map app is installed.
                List<ResolveInfo> activities = getPackageManager().queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (activities.size() > 0) {
                    startActivity(mapIntent);
                } else {
                    new AlertDialog.Builder(MarkMapActivity.this).setMessage("您的手机尚未安装地图软件，无法使用导航功能")
                            .setPositiveButton(R.string.i_know, null)
                            .show();
                }
            }
        });
        baiduMap.setOnMarkerClickListener(this);
        LocationHelper.getInstance().requestLocation(this);
    }

    /**
     * Returns false for every marker; subclasses that add their own markers with markerIcon
     * override this to react to taps.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, removing the location listener and tearing down the map
        // view. Each descriptor is recycled afterwards, and only if it was created.
        super.onDestroy();
        if (markBitmapCenter != null) markBitmapCenter.recycle();
        if (markerIcon != null) markerIcon.recycle();
    }
}
