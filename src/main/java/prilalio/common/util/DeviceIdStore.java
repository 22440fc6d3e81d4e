/*
 * Persists small app settings and histories in three SharedPreferences stores. The private file
 * "blm_device_info" holds the device id and the first-launch and guide flags. The default
 * preferences hold the push, refresh, supplier, query and hotel values, and the private file
 * "blm_info_2" holds per-type history strings. Every method opens its store through the
 * application instance, so that instance must exist before any call. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background, so a read right after
 * a write sees the new value.
 */
package prilalio.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import prilalio.common.app.BaseApplication;

public final class DeviceIdStore {

    public static String getDeviceId() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        // Returns the empty string, not null, until saveDeviceId has stored a value.
        return preferences.getString("blm_device_id", "");
    }

    public static void saveDeviceId(String deviceId) {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putString("blm_device_id", deviceId)
                .apply();
    }

    public static void setFirstLaunch(boolean isFirst) {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean("is_first", isFirst)
                .apply();
    }

    public static boolean isFirstLaunch() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as a first launch until setFirstLaunch(false)
        // is stored.
        return preferences.getBoolean("is_first", true);
    }

    public static void setGuide1Shown(boolean isShown) {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean("is_guide_1", isShown)
                .apply();
    }

    public static boolean isGuide1Shown() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        // Also defaults to true when nothing is stored, so the flag reads as shown before
        // setGuide1Shown has ever been called.
        return preferences.getBoolean("is_guide_1", true);
    }

    public static boolean shouldShowGuide() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        // True until dismissCoffeeGuide stores false under "coffee_guide". Only that method writes
        // this key, and exit does not clear this file.
        return preferences.getBoolean("coffee_guide", true);
    }

    public static void dismissCoffeeGuide() {
        SharedPreferences preferences = BaseApplication.getInstance()
                .getSharedPreferences("blm_device_info", Context.MODE_PRIVATE);
        preferences.edit()
                .putBoolean("coffee_guide", false)
                .apply();
    }


    public static void setReceivePushService(boolean receivePush) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putBoolean(KEY_RECEIVE_PUSH_SERVICE, receivePush)
                .apply();
    }

    public static boolean isReceivePushService() {
        // Defaults to true, so push counts as on until setReceivePushService(false) is stored.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getBoolean(KEY_RECEIVE_PUSH_SERVICE, true);
    }

    public static boolean shouldSetAlias() {
        // Inverts the stored flag. It is true until markAliasSet writes true under KEY_SET_PUSH,
        // and true again after exit clears the default store.
        return !PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getBoolean(KEY_SET_PUSH, false);
    }

    public static void markAliasSet() {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putBoolean(KEY_SET_PUSH, true)
                .apply();
    }

    public static void saveJsonArray(String ad) {
        // Stores the given string unchanged under KEY_SPLASH_AD, and getSplashAd returns it as
        // stored.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_SPLASH_AD, ad)
                .apply();
    }

    /**
     * Returns null when no splash string has been saved, or after exit has cleared the default
     * store.
     */
    public static String getSplashAd() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_SPLASH_AD, null);
    }

    /**
     * This writes KEY_NEED_UPDATE. shouldRefresh reads KEY_NEED_LOAD_NETWORK, so this timestamp
     * does not affect it.
     */
    public static void saveUpdateTime() {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putLong(KEY_NEED_UPDATE, System.currentTimeMillis())
                .apply();
    }

    public static void onUpdateNotEnforced() {
        // Only records the current time under KEY_NEED_UPDATE, through saveUpdateTime.
        saveUpdateTime();
    }

    public static boolean shouldRefresh() {
        long oldTime = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getLong(KEY_NEED_LOAD_NETWORK, 0);

        // 2 * 60 * 60 * 1000 is 7,200,000 ms, which is two hours. With no stored time, oldTime is
        // 0, so the first check is true. After markUpdated at time t, a check at t + 3,600,000
        // gives false, and checks return true again once more than 7,200,000 ms have passed.
        return System.currentTimeMillis() - oldTime > 2 * 60 * 60 * 1000;
    }

    public static void markUpdated() {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putLong(KEY_NEED_LOAD_NETWORK, System.currentTimeMillis())
                .apply();
    }

    public static void setRecentQueriesJson(String query) {
        // The recent train query string and the aircraft from-to string are each stored whole
        // under their own key, and each save replaces the previous string.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_TRAIN_RECENT_QUERY, query)
                .apply();
    }

    public static String getRecentQueriesJson() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_TRAIN_RECENT_QUERY, null);
    }

    public static void saveRecentFromTo(String query) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_AIRCRAFT_RECENT_QUERY, query)
                .apply();
    }

    public static String getRecentFromTo() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_AIRCRAFT_RECENT_QUERY, null);
    }

    /**
     * Clears only the default preferences. The device id and the launch and guide flags in
     * "blm_device_info" survive, as do the histories in "blm_info_2", while push settings fall
     * back to their read defaults.
     */
    public static void exit() {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .clear()
                .apply();
    }

    public static void markChecked() {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putBoolean("is_checked", true)
                .apply();
    }

    public static void setBound(boolean bound) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putBoolean("is_bound", bound)
                .apply();
    }

    public static void markBound() {
        setBound(true);
    }

    /**
     * The located city and area, stored in default preferences; null when none has been stored.
     */
    public static String getCity() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString("city", null);
    }

    public static String getArea() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString("area", null);
    }

    /**
     * False until markChecked runs, and false again after exit.
     */
    public static boolean isChecked() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getBoolean("is_checked", false);
    }

    /**
     * 保存的历史输入手机号
     */
    public static String getMobiles() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_MOBILES, null);
    }

    public static void saveMobiles(String mobiles) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_MOBILES, mobiles)
                .apply();
    }

    public static String getRecentPhones() {
        return getMobiles();
    }

    public static void saveRecentPhones(String mobiles) {
        saveMobiles(mobiles);
    }

    public static void saveChannel(String orderSupplier) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // The new order supplier is written and "change_supplier" is removed in one editor, so
        // both changes are applied together.
        editor.putString("order_supplier", orderSupplier);
        editor.remove("change_supplier");
        editor.apply();
    }

    public static String getOrderSupplier() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString("order_supplier", null);
    }

    public static void saveScanSupplier(String scanSupplier) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        // As in saveChannel, the scan supplier is written and "change_supplier" is removed in a
        // single apply.
        editor.putString("scan_supplier", scanSupplier);
        editor.remove("change_supplier");
        editor.apply();
    }

    public static String getScanSupplier() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString("scan_supplier", null);
    }

    public static void saveLastSupplier(String orderSupplier) {
        // An alias of saveChannel. The save, recordSupplier and setCategory methods below do the
        // same.
        saveChannel(orderSupplier);
    }

    public static void save(String orderSupplier) {
        saveChannel(orderSupplier);
    }

    public static void recordSupplier(String orderSupplier) {
        saveChannel(orderSupplier);
    }

    public static void setCategory(String orderSupplier) {
        saveChannel(orderSupplier);
    }

    public static void saveSupplier(String scanSupplier) {
        // An alias of saveScanSupplier, as are record, recordChannel, recordUsage and
        // resetSupplier.
        saveScanSupplier(scanSupplier);
    }

    public static void record(String scanSupplier) {
        saveScanSupplier(scanSupplier);
    }

    public static void recordChannel(String scanSupplier) {
        saveScanSupplier(scanSupplier);
    }

    public static void recordUsage(String scanSupplier) {
        saveScanSupplier(scanSupplier);
    }

    public static void resetSupplier(String scanSupplier) {
        saveScanSupplier(scanSupplier);
    }

    public static void saveString(String historyType, String historyValue) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("blm_info_2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is the type followed by "_history", so type "train" is stored under
        // "train_history". This goes in the "blm_info_2" file, which exit does not clear.
        editor.putString(historyType + "_history", historyValue);
        editor.apply();
    }

    public static String getHistory(String historyType) {
        return BaseApplication.getInstance()
                .getSharedPreferences("blm_info_2", Context.MODE_PRIVATE)
                .getString(historyType + "_history", null);
    }

    public static String getString(String historyType) {
        return getHistory(historyType);
    }

    public static void putString(String historyType, String historyValue) {
        saveString(historyType, historyValue);
    }

    public static void saveHotelHistory(String city, String history) {
        // A null or empty city writes nothing. Otherwise the key is the city followed directly by
        // "hotel_history", so city "X" gives "Xhotel_history", which keeps one history per city.
        if (!TextUtils.isEmpty(city)) {
            PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                    .putString(city + KEY_HOTEL_HISTORY, history)
                    .apply();
        }
    }

    public static String getHotelHistory(String city) {
        // Mirrors the save: a null or empty city returns null without reading the store.
        return !TextUtils.isEmpty(city) ? PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(city + KEY_HOTEL_HISTORY, null) : null;
    }

    public static void saveHotelCity(String city, boolean isZh) {
        // isZh chooses between two keys, so the two city values are stored independently and
        // neither overwrites the other.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(isZh ? KEY_HOTEL_CITY : KEY_HOTEL_CITY_EN, city)
                .apply();
    }

    public static String getHotelCity(boolean isZh) {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(isZh ? KEY_HOTEL_CITY : KEY_HOTEL_CITY_EN, null);
    }

    public static void saveLastCardId(String cardId) {
        // Each save replaces the single stored card id. getLastCardId returns null before the
        // first save and after exit.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CARD_ID, cardId);
        editor.apply();
    }

    public static String getLastCardId() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_CARD_ID, null);
    }

    public static String getFlightHistory() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_FLIGHT_HISTORY, null);
    }

    public static void saveFlightHistory(String json) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_FLIGHT_HISTORY, json)
                .apply();
    }

    public static String getVoiceName() {
        // Defaults to "xiaoyan" when no name has been saved.
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                .getString(KEY_VOICE_NAME, "xiaoyan");
    }

    public static void saveVoiceName(String name) {
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit()
                .putString(KEY_VOICE_NAME, name)
                .apply();
    }

    /**
     * These keys belong to the default preferences store. Some other keys in that store, such as
     * "is_checked" and "order_supplier", are written inline instead.
     */
    private static final String KEY_SPLASH_AD = "splash_ad";

    private static final String KEY_NEED_UPDATE = "need_update";

    private static final String KEY_NEED_LOAD_NETWORK = "need_load_network";

    private static final String KEY_RECEIVE_PUSH_SERVICE = "receive_push_service";

    private static final String KEY_SET_PUSH = "set_push";

    private static final String KEY_TRAIN_RECENT_QUERY = "train_recent_query";

    private static final String KEY_AIRCRAFT_RECENT_QUERY = "aircraft_recent_query";

    private static final String KEY_MOBILES = "mobiles";

    private static final String KEY_HOTEL_HISTORY = "hotel_history";

    private static final String KEY_CARD_ID = "cardId";

    private static final String KEY_HOTEL_CITY = "hotel_city";

    private static final String KEY_HOTEL_CITY_EN = "gj_hotel_city";

    private static final String KEY_FLIGHT_HISTORY = "flight_history";

    private static final String KEY_VOICE_NAME = "voice_name";
}
