package com.ralrovio.android.prilalio.life.web;

import android.support.annotation.Keep;

//js调用native方法
@Keep
public interface IJsNative {
    //获取版本
    @Keep
    String getVersion();

    //在new webview打开网页
    @Keep
    void open(String url);

    //刷新页面
    @Keep
    void reload();
}
