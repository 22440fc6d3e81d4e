/* Stand-in for the Baidu OCR SDK: its recognition helper (licence, bank card capture and recognition). */
package com.baidu.ocr.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

/**
 * Works through the OCR client, which refuses: see com.baidu.ocr.sdk.OCR.
 */
public class RecognizeService {
    /** The request code the bank card capture answers with. */
    private static final int REQUEST_CODE_BANKCARD = 102;

    public static void initAccessToken(Context context, OnResultListener<AccessToken> listener) {
        OCR.getInstance().initAccessToken(listener, context.getApplicationContext());
    }

    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }

    public static void startOcrBankCard(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getSaveFile(activity)));
        activity.startActivityForResult(intent, REQUEST_CODE_BANKCARD);
    }

    public static void recBankCard(String filePath, OnResultListener<BankCardResult> listener) {
        OCR.getInstance().recognizeBankCard(new File(filePath), listener);
    }
}
