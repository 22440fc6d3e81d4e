/*
 * Lists hospitals as the view side of HospitalContract. The presenter pushes results in through
 * showCategory, showNoData, onError and the progress calls, and a reload from the list clears the
 * rows and asks the presenter again. A tap fetches that hospital's departments straight from the
 * hospital API and flattens them into one dialog. The chosen department's details go in a Bundle
 * to DoctorListActivity. Subscriptions and progress dialogs go through the host, which must be a
 * BaseActivity or the casts fail.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalEvent;
import com.ralrovio.android.prilalio.life.model.hospital.HospitalSubject;

import java.util.ArrayList;
import java.util.List;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.widget.recycler.SuperRecyclerView;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 医院列表: the hospitals of the city and supplier the presenter queries. A tap asks the hospital's
 * departments and opens the doctors of the one chosen (DoctorListActivity).
 */
public class HospitalListFragment extends Fragment implements HospitalContract.View, ItemClickListener {

    /**
     * Set through setPresenter. The reload listener and the department dialog both read it.
     */
    private HospitalContract.Presenter mPresenter;
    private SuperRecyclerView mSuperRecyclerView;
    private RecyclerAdapterBase<HospitalEvent> mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_hospital_list, container, false);
        mSuperRecyclerView = (SuperRecyclerView) v.findViewById(R.id.mSuperRecyclerView);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new RecyclerAdapterBase<HospitalEvent>(getContext(), R.layout.item_hospital_list) {
            @Override
            protected void bindItem(ItemHolder holder, HospitalEvent hospital, int position) {
                // A placeholder is shown until the hospital's logo loads.
                ImageLoaderUtils.loadImageWithPlaceholder(getContext(), hospital.logoAddr,
                        R.mipmap.ic_default_load, holder.getImageView(R.id.iv_hospital_logo));
                holder.getTextView(R.id.hospital_name).setText(hospital.hospitalName);
                holder.getTextView(R.id.tv_hospital_level).setText(hospital.hospitalLevel);
                holder.getTextView(R.id.hospital_address).setText(hospital.address);
                // The distance is truncated to a whole number before formatting, so 1234.9 becomes
                // 1234.
                holder.getTextView(R.id.tv_distance).setText(FormatUtils.formatDistance((int) hospital.distance));
            }
        };
        mAdapter.setItemClickListener(this);
        mSuperRecyclerView.setAdapter(mAdapter);
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // The rows are cleared first because showCategory appends rather than replaces.
                mAdapter.clear();
                mPresenter.queryCategory();
            }
        });
        return v;
    }

    @Override
    public void setPresenter(HospitalContract.Presenter presenter) {
        mPresenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void setSubscriptions(Subscription... subscriptions) {
        // Same as addSubscription: the host activity keeps every subscription the presenter hands
        // over.
        addSubscription(subscriptions);
    }

    @Override
    public void addSubscription(Subscription... subscriptions) {
        ((BaseActivity) getActivity()).addSubscriptions(subscriptions);
    }

    @Override
    public void showProgress() {
        // Does nothing until onCreateView has created the list.
        if (mSuperRecyclerView != null) mSuperRecyclerView.setRefreshing(true);
    }

    @Override
    public void hideProgress() {
        if (mSuperRecyclerView != null) mSuperRecyclerView.setRefreshing(false);
    }

    @Override
    public void onError(String message) {
        mSuperRecyclerView.showError(R.mipmap.hospital_no_service, message);
    }

    @Override
    public void showCategory(List<HospitalEvent> hospitalList) {
        mSuperRecyclerView.showContent();
        // Appends to the rows already shown. clear() or the reload listener empties the list
        // beforehand.
        mAdapter.addAll(hospitalList);
    }

    @Override
    public void showNoData(String msg) {
        mSuperRecyclerView.showEmpty(R.mipmap.hospital_no_service, msg);
    }

    @Override
    public void clear() {
        // Ignored until onCreateView has built the adapter.
        if (mAdapter != null) mAdapter.clear();
    }

    @Override
    public void onItemClick(View view, int position) {
        // A second tap in quick succession is dropped, so only one department request and one
        // progress dialog start.
        if (DisplayUtils.isFastDoubleClick()) return;
        final HospitalEvent hospital = mAdapter.getItem(position);
        ((BaseActivity) getActivity()).showProgressDialog();
        addSubscription(BlmRetrofit.get().getHospitalApi()
                .queryHospitalSubjects(hospital.hospitalId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<HospitalSubject>>>() {
                    @Override
                    public void call(Result<List<HospitalSubject>> result) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        // A non-zero code shows the server message. A zero code with a null or
                        // empty list shows the no-departments text instead.
                        if (result.code != 0 || ListUtils.isEmpty(result.data)) {
                            UiHelper.showToast(result.code != 0 ? result.message : "该医院暂无可预约科室");
                        } else {
                            showSubjects(hospital, result.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ((BaseActivity) getActivity()).dismissProgressDialog();
                        // Failures get their text from NetworkFactory. The progress dialog is
                        // closed first in both outcomes.
                        UiHelper.showToast(NetworkFactory.parseErrorMessage(throwable));
                    }
                }));
    }

    /**
     * The departments of every group, "group · department", in one list.
     */
    private void showSubjects(final HospitalEvent hospital, List<HospitalSubject> subjects) {
        // depts and names grow together, so a dialog index picks the matching department. For
        // example, group 内科 with 心内科 and 消化科 puts "内科 · 心内科" and "内科 · 消化科" at 0 and 1, and their
        // depts at the same positions.
        final List<HospitalSubject.DeptS> depts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (HospitalSubject subject : subjects) {
            // Groups with no department list add nothing.
            if (subject.depts == null) continue;
            for (HospitalSubject.DeptS dept : subject.depts) {
                depts.add(dept);
                names.add(subject.deptName + " · " + dept.deptName);
            }
        }
        new AlertDialog.Builder(getContext())
                .setTitle(hospital.hospitalName)
                .setItems(names.toArray(new String[names.size()]), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // which is the index in names, and therefore in depts.
                        HospitalSubject.DeptS dept = depts.get(which);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", dept.deptName);
                        // The supplier is read from the presenter at the moment of the choice.
                        bundle.putString("supplier", mPresenter.getSupplier());
                        bundle.putString("hospitalId", hospital.hospitalId);
                        bundle.putString("hospitalName", hospital.hospitalName);
                        bundle.putString("hospitalAddress", hospital.address);
                        bundle.putString("hospitalType", hospital.hospitalType);
                        bundle.putString("hospitalLevel", hospital.hospitalLevel);
                        bundle.putDouble("latitude", hospital.latitude);
                        bundle.putDouble("longitude", hospital.longitude);
                        bundle.putString("deptCode", dept.deptCode);
                        bundle.putString("deptName", dept.deptName);
                        // The key is spelled deptPostion, as the field is.
                        bundle.putString("deptPostion", dept.deptPostion);
                        bundle.putInt("deptSpecial", dept.deptSpecial);
                        ((BaseActivity) getActivity()).openActivity(DoctorListActivity.class, bundle);
                    }
                })
                .show();
    }
}
