/*
 * Opens a restaurant's licence screen the way its business details would, then checks what that
 * screen shows. licences fetches the restaurant's details from the stub server through FoodApi and
 * passes their restaurantLicense as the "License" extra to the /waimai/businessquality route. Each
 * test follows into the screen that opens and checks either both licence images or the
 * empty-licence dialog.
 */
package com.prilalio.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.prilalio.food.api.FoodApi;
import com.ralrovio.android.prilalio.life.Harness;
import com.ralrovio.android.prilalio.life.model.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import prilalio.common.api.ApiClient;

/**
 * A restaurant's licences on /waimai/businessquality, as the business details hand them on (the
 * restaurantLicense of the server's details, extra "License").
 */
@RunWith(RobolectricTestRunner.class)
public class FoodBusinessTest {

    private static Activity licences(int restaurantId) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("channel", "ele");
        params.put("restaurantId", restaurantId);
        // toBlocking().first() waits for the one response, so the details are ready before
        // navigating. restaurantLicense must be present: get returns null for a missing key, and
        // toString then throws.
        Result<JsonObject> details = ApiClient.of().createService(FoodApi.class).getRestaurant(params).toBlocking().first();
        // The licence is handed on as its Gson JSON text (toString), not as a string value, so the
        // screen gets the object or array as written.
        ARouter.getInstance().build("/waimai/businessquality")
                .withString("License", details.data.get("restaurantLicense").toString()).navigation(Harness.app());
        return Harness.follow();
    }

    @Test
    public void bothLicencesShowAndOpenLarge() {
        Activity quality = licences(101);
        assertTrue(quality instanceof FoodBusinessQualityActivity);
        Harness.shown(quality, R.id.iv_business_license_image);
        // Tapping the catering licence should start the large-image screen, with that licence's
        // URL in the "ImageUrl" extra.
        Harness.shown(quality, R.id.iv_license_image).performClick();
        assertEquals("https://img.example/food/101/catering.jpg", Harness.nextIntent().getStringExtra("ImageUrl"));
        Harness.settle();
    }

    @Test
    public void aRestaurantWithoutLicencesSaysSoAndTheScreenCloses() {
        Activity quality = licences(103);
        // Restaurant 103 has no licences on the server, so the screen shows this notice in a
        // dialog, and confirming the dialog finishes the screen.
        assertTrue(Harness.texts(quality).toString(), Harness.texts(quality).contains("商家尚未上传营业证件～"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.settle();
        assertTrue(quality.isFinishing());
    }
}
