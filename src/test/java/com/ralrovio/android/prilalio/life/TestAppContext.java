package com.ralrovio.android.prilalio.life;

import android.content.pm.PackageInfo;

import prilalio.common.app.BaseApplication;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of ARouter under Robolectric: on a device ARouter finds its route tables by scanning the
 * installed APK's dex files and caches the class names in its preferences. Robolectric installs no APK, so this
 * lists the route tables on the class path into that cache before the app's own start runs ARouter.init. The
 * stub server is up before the app starts. Robolectric makes a new Application for each test but keeps the statics
 * of the classes it does not own, which a new process would start without: the app's disk cache and database,
 * ARouter's start and the event bus (with the screens of earlier tests registered on it) are cleared first.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        // Started before super.onCreate so the API base URL property is set before the app reads
        // it.
        Harness.server();
        try {
            // Robolectric keeps these statics from the previous test's Application, so they are
            // reset as a new process would start them.
            clear(BaseApplication.class, "diskCache");
            clear(BaseApplication.class, "daoSession");
            clear(ARouter.class, "hasInit");
            clear(org.greenrobot.eventbus.EventBus.class, "defaultInstance");
            clear(de.greenrobot.event.EventBus.class, "defaultInstance");
            // _ARouter keeps a start flag of its own beside ARouter's.
            clear(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "hasInit");
            // Drops the route tables an earlier test's start loaded.
            Method clearWarehouse = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clearWarehouse.setAccessible(true);
            clearWarehouse.invoke(null);
            // The app's version goes with the cached names so the cache counts as current for this
            // install.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // commit() writes at once, before super.onCreate runs ARouter.init and reads the
            // cache.
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", routeTables())
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Last, once the cache and the cleared statics are in place.
        super.onCreate();
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A boolean field is reset to false and any other field to null; a field of another
        // primitive type would fail here.
        field.set(null, field.getType() == boolean.class ? (Object) false : null);
    }

    static Set<String> routeTables() throws Exception {
        String pkg = "com.alibaba.android.arouter.routes";
        Set<String> names = new HashSet<>();
        // The package is read as a directory on the class path, so the route classes must sit in a
        // class folder, not in a jar.
        URL url = TestAppContext.class.getClassLoader().getResource(pkg.replace('.', '/'));
        for (File file : new File(url.toURI()).listFiles()) {
            String name = file.getName();
            // E.g. ARouter$$Root$$app.class gives
            // com.alibaba.android.arouter.routes.ARouter$$Root$$app; inner class files, whose
            // names carry a further $, do not match.
            if (name.matches("ARouter\\$\\$\\w+\\$\\$\\w+\\.class")) {
                names.add(pkg + "." + name.substring(0, name.length() - ".class".length()));
            }
        }
        return names;
    }
}
