package com.ralrovio.android.prilalio.life;

import android.content.pm.PackageInfo;

import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's part of ARouter under Robolectric: on a device ARouter finds its route tables by scanning the
 * installed APK's dex files and caches the class names in its preferences. Robolectric installs no APK, so this
 * lists the route tables on the class path into that cache before the app's own start runs ARouter.init. The
 * stub server is up before the app starts.
 */
public class TestAppContext extends AppContext {

    @Override
    public void onCreate() {
        Harness.server();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            getSharedPreferences("SP_AROUTER_CACHE", MODE_PRIVATE).edit()
                    .putStringSet("ROUTER_MAP", routeTables())
                    .putString("LAST_VERSION_NAME", info.versionName)
                    .putInt("LAST_VERSION_CODE", info.versionCode)
                    .commit();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    static Set<String> routeTables() throws Exception {
        String pkg = "com.alibaba.android.arouter.routes";
        Set<String> names = new HashSet<>();
        URL url = TestAppContext.class.getClassLoader().getResource(pkg.replace('.', '/'));
        for (File file : new File(url.toURI()).listFiles()) {
            String name = file.getName();
            if (name.matches("ARouter\\$\\$\\w+\\$\\$\\w+\\.class")) {
                names.add(pkg + "." + name.substring(0, name.length() - ".class".length()));
            }
        }
        return names;
    }
}
