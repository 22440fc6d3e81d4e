/* Stand-in for the iFlytek speech SDK: hears that an engine is ready (code 0) or not. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
