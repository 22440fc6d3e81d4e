/*
 * Application subclass that initializes the Baidu map SDK and JPush with the application context
 * after BaseApplication's setup, and installs MultiDex as soon as the base context is attached,
 * ahead of onCreate.
 */
package com.ralrovio.android.prilalio.life;

import android.content.Context;
import android.support.multidex.MultiDex;

import prilalio.common.app.BaseApplication;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;

public class AppContext extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        SDKInitializer.initialize(getApplicationContext());
        JPushInterface.init(getApplicationContext());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

}
