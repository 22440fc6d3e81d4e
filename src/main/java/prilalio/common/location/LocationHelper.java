/*
 * Tracks the device location and the city the app treats as current. The single instance
 * configures a LocationClient; after start(), fixes reach MyLocationListener, which stores the
 * latest in static mLocation and, when a fix first names a city, calls saveCities to turn that
 * name into a City from the disk cache or the server. The City lives in static locationCity,
 * starts as a built-in default, and backs getCurrentCity and the supplier-code lookups used by
 * screens. Static members read this shared state directly, so getCurrentCity is null until
 * getInstance has run once.
 */
package prilalio.common.location;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import prilalio.common.app.BaseApplication;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.internal.cache.DiskLruCache;

import okio.BufferedSource;
import okio.Okio;

import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Process-wide singleton wrapping the location client; destroy() resets it so the next getInstance
 * builds a new one.
 */
public class LocationHelper {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile LocationHelper instance = null;
    /**
     * Static so the last fix survives until destroy(); it is shared by all callers.
     */
    private static BDLocation mLocation = null;
    /**
     * Created in initLocation; start(), stop() and destroy() all act on this one client.
     */
    private LocationClient mLocationClient;
    /**
     * Registered in initLocation and removed in destroy; requestLocation can add further listeners
     * next to it.
     */
    private MyLocationListener mMyLocationListener = new MyLocationListener();
    /**
     * Set to the default by every construction, replaced by successful saveCities lookups and set
     * to null by destroy().
     */
    private static City locationCity;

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
        // Built-in supplier codes per category for the default city, used until a located city is
        // resolved.
        JsonObject citySupplier = new JsonParser().parse("{\"dianying\":{\"kou\":\"53\",\"zzw\":\"shanghai\",\"gewara\":\"310000\"},\"zhuanche\":{\"yidao\":\"10010\"},\"piaowu\":{\"xishiqu\":\"021\"},\"shengxian\":{\"yiguo\": \"312d0556-0671-4f2e-8bac-7b8873b5a03a\"},\"guahao\":{\"quyiyuan\":\"310000\"},\"xihu\":{\"tidy\":\"35\"}}").getAsJsonObject();
        // Each new instance resets locationCity to this default, even if a located city was
        // resolved before a destroy().
        locationCity = new City("03", DEFAULT_LOCATION_CITY, citySupplier);
        initLocation();
    }

    private void initLocation() {
        // Uses the application context, so the client is not tied to any screen's lifetime.
        mLocationClient = new LocationClient(BaseApplication.getInstance());
        /**
         * 注册定位监听
         */
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        /*
          设置定位模式
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        /*
         设置坐标类型
         */
        option.setCoorType("bd09ll");
        /*
          设置定位间隔及是否返回地址信息
         */
        option.setScanSpan(30000);
        // The listener and getCityName rely on a fix that carries a city name, which this address
        // option asks for.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
    }


    public BDLocation getLocation() {
        // Returns null when no fix exists or the last result is one of the failure codes 63, 167
        // or 62.
        return null != mLocation && 63 != mLocation.getLocType() && 167 != mLocation.getLocType() && 62 != mLocation.getLocType() ? mLocation : null;
    }
    private static final String DEFAULT_LOCATION_CITY = "上海";

    public String getCityName() {
        // Falls back to the default city when there is no fix or no city name, and drops a
        // trailing "市", so "上海市" becomes "上海".
        return null != mLocation && !TextUtils.isEmpty(mLocation.getCity()) ? mLocation.getCity().endsWith("市") ? mLocation.getCity().substring(0, mLocation.getCity().length() - 1) : mLocation.getCity() : DEFAULT_LOCATION_CITY;
    }

    public static City getCurrentCity() {
        // Null before the first getInstance and after destroy().
        return locationCity;
    }

    public String getCity() {
        return getCityName();
    }

    public BDLocation getLastLocation() {
        return getLocation();
    }

    public static LocationClient getLocationClient() {
        // Calling this static getter builds the instance, and so the default city, if none exists
        // yet.
        return getInstance().mLocationClient;
    }

    public void start() {
        // No fixes arrive until this is called; getLocation stays null and getCityName stays at
        // the default until then.
        mLocationClient.start();
    }

    public void stop() {
        mLocationClient.stop();
    }

    public int requestLocation(BDLocationListener listener) {
        // The listener stays registered after the result arrives; callers remove it with
        // removeListener.
        mLocationClient.registerLocationListener(listener);
        // Asks for an immediate result so a new listener does not wait for the next 30 second
        // scan.
        return mLocationClient.requestLocation();
    }

    public void removeListener(BDLocationListener listener) {
        mLocationClient.unRegisterLocationListener(listener);
    }

    public void removeLocationListener(BDLocationListener listener) {
        removeListener(listener);
    }

    /**
     * Clears static state too; getCurrentCity returns null and getSuppliers fails until a new
     * instance is built.
     */
    public void destroy() {
        // Statics are cleared last, after the client has stopped sending fixes.
        mLocationClient.unRegisterLocationListener(mMyLocationListener);
        mLocationClient.stop();
        instance = null;
        mLocation = null;
        locationCity = null;
    }

    private final class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            /**
             * 一次定位
             */
            if (null != location) {
                // The city lookup runs on a fix that names a city when the stored fix names none;
                // later fixes just replace the stored location.
                if (null == mLocation || TextUtils.isEmpty(mLocation.getCity())) {
                    mLocation = location;
                    if (!TextUtils.isEmpty(location.getCity())) {
                        // mLocation is set on the line above first because saveCities reads the
                        // name through getCityName.
                        saveCities(null);
                    }
                } else {
                    mLocation = location;
                }
            }
        }

    }


    /**
     * Resolves the located city into locationCity. Nothing happens when the located name equals
     * the default and no list is given. If cities is null, the disk cache is searched first, then
     * the server; otherwise only the given list is searched.
     */
    public static void saveCities(final List<City> cities) {
        // getInstance() builds the instance if none exists; the name is fixed here, before any
        // background work starts.
        final String cityName = LocationHelper.getInstance().getCityName();
        // Example: a fix in 杭州市 gives "杭州", which differs from the default, so the lookup runs
        // even with no list.
        if (cities != null || !DEFAULT_LOCATION_CITY.equals(cityName)) {
            if (cities == null) {
                // The callable reads the disk cache, so it is subscribed on the io scheduler.
                Observable.fromCallable(new Callable<City>() {
                    @Override
                    public City call() throws Exception {
                        try {
                            // This key must match the one the city list is cached under.
                            DiskLruCache.Snapshot snapshot = BaseApplication.getDiskLruCache().get("45lnphnl6uvqcv2zv79a19ufs");
                            if (snapshot != null) {
                                BufferedSource source = Okio.buffer(snapshot.getSource(0));
                                String data = source.readString(Charset.forName("UTF-8"));
                                // The whole entry is read into one string before both the source
                                // and the snapshot are closed.
                                source.close();
                                snapshot.close();
                                List<City> cities = GsonUtils.fromJson(data, new TypeToken<ArrayList<City>>() {
                                }.getType());
                                // ListUtils.getSize is used here because the parsed list may be
                                // null.
                                int size=ListUtils.sizeOf(cities);
                                for (int i=0;i<size;i++) {
                                    City city = cities.get(i);
                                    // Names compare exactly against the stripped name, so a cached
                                    // "杭州市" would not match "杭州".
                                    if (cityName.equals(city.name)) {
                                        return city;
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A read failure falls through to return null, which sends the lookup
                            // on to the server.
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io())
                        .flatMap(new Func1<City, Observable<City>>() {
                            @Override
                            public Observable<City> call(City city) {
                                // The server is queried only when the cached list had no match.
                                return city == null
                                        ? BlmRetrofit.get().getMainApi().queryCityByName(cityName)
                                        .map(new Func1<Result<City>, City>() {
                                            @Override
                                            public City call(Result<City> result) {
                                                // A non-zero code and null data both become null,
                                                // which the subscriber below ignores.
                                                return result.code == 0 && result.data != null ? result.data : null;
                                            }
                                        })
                                        : Observable.just(city);
                            }
                        }).subscribe(new Action1<City>() {
                    @Override
                    public void call(City city) {
                        // A failed lookup leaves the previous city in place.
                        if (city != null) {
                            locationCity = city;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.e(throwable,throwable.getMessage());
                    }
                });
            } else {
                // The scan runs later on an io thread, so the given list must not change until it
                // finishes.
                Single.fromCallable(new Callable<City>() {
                    @Override
                    public City call() throws Exception {
                        // Same exact-name match as the cached search; the first city with that
                        // name wins.
                        for (int i=0,size = cities.size();i<size;i++) {
                            City city = cities.get(i);
                            if (cityName.equals(city.name)) {
                                return city;
                            }
                        }
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).subscribe(new Action1<City>() {
                    @Override
                    public void call(City city) {
                        if (city != null) {
                            locationCity = city;
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ErrorLogger.e(throwable,throwable.getMessage());
                    }
                });
            }
        }

    }

    /**
     * Returns supplier codes for category from the current city, or the built-in defaults when the
     * city has none. The defaults include zmn, which the constructor's JSON lacks. Fails if
     * locationCity is null after destroy().
     */
    public static ArrayMap<String, String> getSuppliers(String category) {
        ArrayMap<String, String> map = null;
        // Reads the static locationCity, so the answer changes as soon as saveCities resolves a
        // new city.
        JsonObject supplierJson = locationCity.supplier;
        if (supplierJson != null) {
            // The parsed map for category is used when it has entries; e.g. with the default city,
            // "xihu" gives {"tidy":"35"}.
            map = GsonUtils.fromJson(supplierJson.get(category), ArrayMap.class);
        }
        if (map == null || map.isEmpty()) {
            // The fallback puts every category's codes in one map, so a supplier lookup works for
            // any category that reaches it, e.g. "yidao" gives "10010".
            map = new ArrayMap<>(8);
            map.put("kou", "53");
            map.put("zzw", "shanghai");
            map.put("gewara", "310000");
            map.put("yidao", "10010");
            map.put("xishiqu", "021");
            map.put("yiguo", "312d0556-0671-4f2e-8bac-7b8873b5a03a");
            map.put("quyiyuan", "310000");
            map.put("tidy", "35");
            map.put("zmn", "310100");
        }
        return map;
    }

    public static String getSupplierId(String orderType, String supplier) {
        // Null when the supplier is absent from the category's map; e.g. ("xihu", "tidy") gives
        // "35" for the default city.
        return getSuppliers(orderType).get(supplier);
    }

    public static String getSupplier(String orderType, String supplier) {
        // This alias and the three below all return getSupplierId's result unchanged.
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
}
