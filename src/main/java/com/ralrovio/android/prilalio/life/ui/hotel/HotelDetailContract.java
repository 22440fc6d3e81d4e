/*
 * Pairs the hotel detail presenter with its view. The presenter holds the HotelParams for the
 * stay, runs a detail query and a room query, and keeps the last detail it loaded. The view
 * receives the detail, a room list, or a no-room signal. setHotelParams must be called before
 * either query, since the presenter reads the params' fields directly.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import com.ralrovio.android.prilalio.life.model.hotel.HotelDetail;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

interface HotelDetailContract {
    interface Presenter extends BasePresenter {
        /**
         * Returns whatever setHotelParams stored last, or null if it was never called.
         */
        HotelParams getHotelParams();

        void setHotelParams(HotelParams params);

        /**
         * 获取相关的详情信息，接口中已包含有房间信息
         */
        void queryHotelDetail();


        /**
         * 返回酒店详细信息
         *
         * @return {@link HotelDetail}
         */
        HotelDetail getHotelDetail();

        /**
         * 开始查询指定日期下的房间状态
         */
        void queryRooms();
    }

    interface DetailView extends BaseView<Presenter> {

        /**
         * 展示酒店详情信息
         */
        void showHotelDetail(HotelDetail detail);

        /**
         * 展示房间数据
         */
        void showRooms(List<Room> data);

        /**
         * 没有查询到可预订的房间
         */
        void noRoom();
    }
}
