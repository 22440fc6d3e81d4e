/*
 * Ties the hotel search presenter to its view: the presenter takes HotelParams, exposes parameters
 * as a map, runs queryHotels and stops, while the view supplies the page index and shows either
 * hotels or a no-data message.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.v4.util.ArrayMap;

import com.ralrovio.android.prilalio.life.model.hotel.Hotel;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface HotelContract {
  interface Presenter extends BasePresenter {

    void setParams(HotelParams params);

    ArrayMap<String, Object> getParams();

    void queryHotels();

    void stop();
  }

  interface View extends BaseView<Presenter> {
    int getPageIndex();

    void showHotels(List<Hotel> hotels);

    void showNoData(String message);
  }
}
