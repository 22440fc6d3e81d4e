/*
 * Defines the contract between the doctor-detail screen and its presenter. The view shows
 * progress, errors and time slots and exposes the query Bundle. The presenter loads terms on
 * start, queries slots and returns the terms text.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import prilalio.common.app.Startable;
import prilalio.common.app.LoadDataView;

import java.util.List;

import rx.Subscription;

interface DoctorDetailContact {
    interface View extends LoadDataView<Presenter> {
        void setSubscriptions(Subscription... subscriptions);


        void showDoctorTime(List<DoctorTime> doctorTimes);

        Bundle getBundle();

    }

    interface Presenter extends Startable {
        /**
         * 查询医生可预约时段
         */
        void queryDoctorTimes();

        String getRules();

    }
}
