/* Stand-in for the Baidu OCR SDK: the OCR client, a licence check that always refuses (no valid licence here). */
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

/**
 * It never holds an access token and recognises nothing. Answers come on the main looper.
 */
public class OCR {
    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        refuse(listener, "the OCR licence is not valid");
    }

    public void recognizeBankCard(File image, OnResultListener<BankCardResult> listener) {
        refuse(listener, "no access token: the OCR licence is not valid");
    }

    public void release() {
    }

    private void refuse(final OnResultListener<?> listener, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(message));
            }
        });
    }
}
