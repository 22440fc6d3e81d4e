/*
 * Pairs the presenter and view for the bill screen. The presenter loads saved accounts on start,
 * categories per city, bills for an organization and account deletion, and passes each result to
 * the matching view callback.
 */
package com.prilalio.lifepay.mvp;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;
import prilalio.common.model.City;

import com.prilalio.lifepay.model.BillModel;
import com.prilalio.lifepay.model.LifePayAccount;
import com.prilalio.lifepay.model.LifePayOrgModel;
import com.prilalio.lifepay.model.LifePayTypeInfo;

import java.util.List;

public interface BillContract {

    interface BillPresenter extends Startable {

        void loadCategories(String cityId);

        void setCity(City city);

        void queryBill(LifePayOrgModel orgModel);

        String getChinaumsSupplier();

        /**
         * tid and bid are sent unchanged, together with the current user's id, to the delete
         * endpoint.
         */
        void deleteAccount(String tid,String bid);

        void stop();
    }


    interface BillView extends LoadDataView<BillPresenter> {

        void showCategories(List<LifePayTypeInfo> data);

        void showAccounts(List<LifePayAccount> data);

        void showBill(LifePayOrgModel orgModel, BillModel model);

        void onDeleteSuccess();
    }
}
