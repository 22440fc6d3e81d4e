package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;

import com.ralrovio.android.prilalio.life.model.hospital.DoctorTime;
import com.ralrovio.android.prilalio.life.ui.base.BasePresenter;
import com.ralrovio.android.prilalio.life.ui.base.BaseView;

import java.util.List;

/**
 * Contract between the doctor detail screen and its presenter.
 */
interface DoctorDetailContact {
    interface View extends BaseView<Presenter> {

        void showDoctorTime(List<DoctorTime> doctorTimes);

        /**
         * Holds the query keys the presenter reads: hospitalId, deptCode, doctorCode, clinicDate,
         * clinicDuration.
         */
        Bundle getBundle();

    }

    interface Presenter extends BasePresenter {
        /**
         * 查询医生可预约时段
         */
        void queryDoctorTimes();

        /**
         * Null until the rules query returns a value.
         */
        String getRules();

    }
}
