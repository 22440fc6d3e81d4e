/*
 * Declares the ticket screen's contract. The presenter loads a scenic's product and hands the
 * product to TicketView and its good groups to the separate GoodsView.
 */
package com.prilalio.scenic;

import prilalio.common.app.LoadDataView;
import prilalio.common.app.Startable;

import com.prilalio.scenic.model.Product;
import com.prilalio.scenic.model.Scenic;

import java.util.List;

class TicketContract {

    //Ticket View
    interface GoodsView {

        void showGoodGroups(List<Product.GoodGroup> goodGroups);
    }

    //View
    interface TicketView extends LoadDataView<TicketPresenter> {

        void showProduct(Product product);
    }

    //Presenter
    interface TicketPresenter extends Startable {

        void loadProduct(Scenic scenic);

        Product getProduct();
    }
}
