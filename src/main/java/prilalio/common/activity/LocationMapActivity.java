package prilalio.common.activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.prilalio.common.R;

import prilalio.common.location.LocationHelper;

/**
 * Base of the screens built on a map (the layout's mMapView): initMapView sets the map up, init
 * shows the user's last location on it, each location fix moves the user's mark (locData), and
 * the map follows the screen's lifecycle.
 */
public abstract class LocationMapActivity extends HandlerActivity implements BDLocationListener {

    protected MapView mapView;
    protected BaiduMap baiduMap;
    protected MyLocationData locData;
    /**
     * The latest location fix, null before the first.
     */
    protected BDLocation bdLocation;

    @Override
    protected void initView() {
        initMapView();
    }

    protected void initMapView() {
        mapView = (MapView) findViewById(R.id.mMapView);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
    }

    @Override
    protected void init() {
        BDLocation location = LocationHelper.getInstance().getLastLocation();
        bdLocation = location;
        if (baiduMap != null && location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng).zoom(17.0f).build()));
            onReceiveLocation(location);
        }
        LocationHelper.getInstance().requestLocation(this);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        bdLocation = location;
        locData = new MyLocationData.Builder().direction(location.getDirection())
                .latitude(location.getLatitude()).longitude(location.getLongitude()).build();
        if (baiduMap != null) {
            baiduMap.setMyLocationData(locData);
        }
    }

    /**
     * Lets the user move and zoom the map, or holds it still.
     */
    protected void setGestureEnabled(boolean enabled) {
        if (baiduMap != null) {
            baiduMap.getUiSettings().setAllGesturesEnabled(enabled);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocationHelper.getInstance().removeListener(this);
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }
}
