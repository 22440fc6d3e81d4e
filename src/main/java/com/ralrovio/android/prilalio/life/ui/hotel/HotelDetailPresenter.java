/*
 * Loads a hotel's detail and room availability for the stay described by HotelParams and pushes
 * the results to DetailView. Both queries show progress, deliver on the main thread, and hand
 * their subscription to the view through setSubscriptions. Completion or error hides the progress.
 * queryHotelDetail caches the first returned HotelDetail, which getHotelDetail then serves;
 * queryRooms only forwards rooms. The constructor registers itself with the view, and
 * setHotelParams must come before any query.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.NonNull;

import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.HotelDetail;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.model.hotel.Room;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;

import java.util.List;

import org.calbenor.utils.logger.L;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/**
 * 酒店详情页面的数据操作处理
 */
class HotelDetailPresenter implements HotelDetailContract.Presenter {

    private final HotelDetailContract.DetailView mDetailView;
    private HotelParams mHotelParams;
    private HotelDetail mHotelDetail;
    /**
     * Written by the detail query's map step on a failed reply and read in onNext to explain that
     * failure.
     */
    private String mErrorMessage;

    HotelDetailPresenter(@NonNull HotelDetailContract.DetailView view) {
        mDetailView = AndroidUtils.checkNotNull(view, "DetailView can not be null");
        mDetailView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public HotelParams getHotelParams() {
        return mHotelParams;
    }

    @Override
    public void setHotelParams(HotelParams params) {
        mHotelParams = params;
    }

    @Override
    public void queryHotelDetail() {
        mDetailView.showProgress();
        mDetailView.setSubscriptions(BlmRetrofit.get()
                .getHotelApi()
                .queryHotelDetail(mHotelParams.channel, mHotelParams.arrivalDate, mHotelParams.departureDate, mHotelParams.hotelId)
                .map(new Func1<Result<List<HotelDetail>>, HotelDetail>() {
                    @Override
                    public HotelDetail call(Result<List<HotelDetail>> ret) {
                        // Keeps the first detail only when the code is 0 and the list is not
                        // empty; if not, the server's message is kept and null is returned.
                        if (ret.code == 0 && !ListUtils.isEmpty(ret.data)) {
                            // Assigned inside map, ahead of observeOn, so the field is set before
                            // onNext runs on the main thread.
                            mHotelDetail = ret.data.get(0);
                            return mHotelDetail;
                        }
                        mErrorMessage = ret.message;
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<HotelDetail>() {
                    @Override
                    public void onCompleted() {
                        mDetailView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDetailView.hideProgress();
                        // Transport or parsing failures arrive here; server-side failures instead
                        // reach onNext as a null detail.
                        mDetailView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(HotelDetail detail) {
                        // A null detail means the query did not succeed, so report failure
                        // instead of drawing the page.
                        if (detail == null) {
                            // Falls back to a fixed text when the server sent no message; for
                            // example, code 0 with an empty list and a null message shows
                            // "查询失败，请重试".
                            mDetailView.onError(mErrorMessage != null ? mErrorMessage : "查询失败，请重试");
                            return;
                        }
                        // mHotelDetail is the same object as detail, set in the map step above.
                        mDetailView.showHotelDetail(mHotelDetail);
                        // The detail reply already carries rooms, so no separate room query is
                        // needed to fill the list.
                        if (ListUtils.isEmpty(mHotelDetail.rooms)) {
                            mDetailView.noRoom();
                        } else {
                            mDetailView.showRooms(mHotelDetail.rooms);
                        }
                    }
                }));
    }

    @Override
    public void queryRooms() {
        mDetailView.showProgress();
        mDetailView.setSubscriptions(BlmRetrofit.get().getHotelApi()
                .queryRooms(mHotelParams.channel, mHotelParams.arrivalDate, mHotelParams.departureDate, mHotelParams.hotelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<List<Room>>>() {
                    @Override
                    public void onCompleted() {
                        mDetailView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mDetailView.hideProgress();
                        mDetailView.onError(NetworkFactory.parseErrorMessage(e));
                        L.e(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<Room>> ret) {
                        // A null list with code 0 counts as an error, an empty list leads to
                        // noRoom, and any non-zero code passes ret.message to onError. Unlike the
                        // detail path, that message is not replaced when it is null.
                        if (ret.code == 0 && ret.data != null) {
                            if (ret.data.size() == 0)
                                mDetailView.noRoom();
                            else
                                mDetailView.showRooms(ret.data);
                        } else {
                            mDetailView.onError(ret.message);
                        }
                    }
                }));
    }

    @Override
    public HotelDetail getHotelDetail() {
        // Null until a detail query has succeeded; it keeps the last successful result, because a
        // later failure does not overwrite it.
        return mHotelDetail;
    }
}
