package prilalio.common.location;

import android.text.TextUtils;

import prilalio.common.app.BaseApplication;
import prilalio.common.model.City;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Process-wide singleton wrapping the location client. It keeps the last fix and, from the city
 * list saved by {@link #saveCities(List)}, the city the device is in with that city's supplier ids.
 * destroy() resets it so the next getInstance builds a new one.
 */
public class LocationHelper {
    private static final String DEFAULT_LOCATION_CITY = "上海";

    private static volatile LocationHelper instance = null;
    private static BDLocation location = null;
    private static List<City> cities;
    private static City currentCity;

    private final LocationClient locationClient;
    private final BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (null != bdLocation) {
                location = bdLocation;
                if (!TextUtils.isEmpty(bdLocation.getCity())) {
                    findCurrentCity();
                }
            }
        }
    };

    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    private LocationHelper() {
        locationClient = new LocationClient(BaseApplication.getInstance());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(30000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);
    }

    public static LocationClient getLocationClient() {
        return getInstance().locationClient;
    }

    /**
     * Keeps the city list and picks the city the device is in from it.
     */
    public static void saveCities(List<City> cityList) {
        cities = cityList;
        findCurrentCity();
    }

    private static void findCurrentCity() {
        if (cities == null) {
            return;
        }
        String cityName = getInstance().getCityName();
        for (City city : cities) {
            if (cityName.equals(city.name)) {
                currentCity = city;
                return;
            }
        }
    }

    /**
     * The city the device is in, or null while it is not known.
     */
    public static City getCurrentCity() {
        return currentCity;
    }

    /**
     * The id the supplier of the order type uses for the current city, or null when it has none.
     */
    public static String getSupplierId(String orderType, String supplier) {
        if (currentCity == null || currentCity.supplier == null || !currentCity.supplier.has(orderType)) {
            return null;
        }
        JsonObject suppliers = currentCity.supplier.getAsJsonObject(orderType);
        JsonElement id = suppliers.get(supplier);
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    public static String getSupplier(String orderType, String supplier) {
        return getSupplierId(orderType, supplier);
    }

    public static String getCityId(String orderType, String supplier) {
        return getSupplierId(orderType, supplier);
    }

    public static String getSupplierCityId(String orderType, String supplier) {
        return getSupplierId(orderType, supplier);
    }

    public static String getSupplierAreaId(String orderType, String supplier) {
        return getSupplierId(orderType, supplier);
    }

    /**
     * The last fix as it came, failed ones included; null before the first.
     */
    public BDLocation getLocation() {
        return location;
    }

    /**
     * The last usable fix; null when there is none or the last one failed (codes 62, 63, 167).
     */
    public BDLocation getLastLocation() {
        return null != location && 63 != location.getLocType() && 167 != location.getLocType() && 62 != location.getLocType() ? location : null;
    }

    /**
     * The located city without a trailing "市" ("上海市" becomes "上海"), or the default city when
     * there is no fix or no city name.
     */
    public String getCityName() {
        return null != location && !TextUtils.isEmpty(location.getCity()) ? location.getCity().endsWith("市") ? location.getCity().substring(0, location.getCity().length() - 1) : location.getCity() : DEFAULT_LOCATION_CITY;
    }

    public String getCity() {
        return getCityName();
    }

    public void start() {
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }

    /**
     * Asks for a new fix for the listener; 0 when the request was made.
     */
    public int requestLocation(BDLocationListener listener) {
        locationClient.registerLocationListener(listener);
        return locationClient.requestLocation();
    }

    public void removeListener(BDLocationListener listener) {
        locationClient.unRegisterLocationListener(listener);
    }

    public void removeLocationListener(BDLocationListener listener) {
        removeListener(listener);
    }

    /**
     * Stops the client and clears the fix and the current city; the city list is kept for the next
     * fix.
     */
    public void destroy() {
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        instance = null;
        location = null;
        currentCity = null;
    }
}
