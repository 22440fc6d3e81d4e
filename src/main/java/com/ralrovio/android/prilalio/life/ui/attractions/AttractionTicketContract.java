/*
 * Declares the three roles of the ticket screen: a presenter that loads and keeps a product for
 * one attraction, a main view that receives the whole product, and a separate view that lists the
 * product's good groups.
 */
package com.ralrovio.android.prilalio.life.ui.attractions;

import com.ralrovio.android.prilalio.life.model.attrations.Attraction;
import com.ralrovio.android.prilalio.life.model.attrations.Product;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

class AttractionTicketContract {

    interface Presenter extends BasePresenter {
        void queryGoods(Attraction attraction);

        Product getProduct();
    }

    interface View {
        void showGoods(List<Product.GoodGroup> goodGroups);
    }

    interface MainView extends BaseView<Presenter> {
        void showProductInfo(Product product);
    }
}
