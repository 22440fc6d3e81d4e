/*
 * Pairs the plate and bill presenter with its view. start loads the plate list, loadPlateDetail
 * and loadCityPrefixes fetch supporting data, and queryBill looks up violations for the plate the
 * view supplies through getPlateInfo. Results return through the view's show methods, and an empty
 * plate list goes to showNoPlates.
 */
package com.prilalio.violatepay.presenter;

import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import java.util.List;

public interface ViolatePayContract {

    interface ViolatePayPresenter extends Startable {
        void loadPlateDetail();

        /**
         * The prefixes themselves arrive later through showPlatePrefixes; the boolean is only the
         * presenter's current flag.
         */
        boolean loadCityPrefixes(String cityName);

        void queryBill();
    }

    interface ViolatePayView extends LoadDataView<ViolatePayPresenter> {

        void showPlateList(List<PlateNumberInfo> response);

        void showPlateDetail(JsonObject jsonObject);

        void showPlatePrefixes(JsonArray data);

        void showBill(BillModel data);

        void showMessage(String message);

        PlateNumberInfo getPlateInfo();

        void showNoPlates();
    }
}
