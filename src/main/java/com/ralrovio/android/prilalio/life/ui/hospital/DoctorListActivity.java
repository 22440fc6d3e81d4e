/*
 * Lists the doctors of one hospital department and lets the user open a doctor's detail screen.
 * The title, hospitalId and deptCode come from the intent extras. querySubjectDoctor calls the
 * hospital API and merges each doctor's bookable schedule slots into one preTime string. The
 * adapter then shows that string or a fully-booked badge. The bundle field is shared state:
 * initView must set it before querySubjectDoctor or onItemClick read it, and onItemClick adds
 * doctor keys to it before passing it on.
 */
package com.ralrovio.android.prilalio.life.ui.hospital;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.adapter.ItemHolder;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import prilalio.common.support.ImageLoaderUtils;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.listener.ImageScrollListener;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hospital.DoctorEntity;
import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.util.DateUtil;
import prilalio.common.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import prilalio.common.util.DisplayUtils;

import java.util.List;

import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

/*
*  医生列表
* */
public class DoctorListActivity extends SwipeBackActivity implements ItemClickListener {

    @BindView(R.id.mSwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    /**
     * Holds the intent extras for the queries, and is reused as the extras for
     * DoctorDetailActivity; each tap overwrites the doctor keys written by the previous tap.
     */
    private Bundle bundle;
    private RecyclerAdapterBase<DoctorEntity> mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_doctor_list;
    }

    @Override
    protected void initView() {
        // The activity must be started with extras holding title, hospitalId and deptCode, because
        // this bundle is dereferenced without a check.
        bundle = getIntent().getExtras();
        Toolbar toolbar = (Toolbar) ButterKnife.findById(this, R.id.toolbar);
        setTitle(bundle.getString("title"));
        setupToolbar(toolbar);

        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        // The pull gesture is switched off, so the layout only serves as a progress indicator,
        // toggled around each query.
        mSwipeRefresh.setEnabled(false);

        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mSuperRecyclerView.setRefreshEnabled(false);
        mAdapter = new RecyclerAdapterBase<DoctorEntity>(this, R.layout.item_doctor_list) {

            @Override
            protected void bindItem(ItemHolder holder, DoctorEntity doctorEntity, int position) {
                ImageLoaderUtils.loadImageWithPlaceholder(DoctorListActivity.this, doctorEntity.doctorPhoto,
                        R.mipmap.hospital_doctor_default, holder.getImageView(R.id.iv_doctor));
                holder.getTextView(R.id.tv_doctor_name).setText(doctorEntity.doctorName);
                holder.getTextView(R.id.tv_doctor_level).setText(doctorEntity.doctorTitle);
                holder.getTextView(R.id.tv_doctor_info).setText(doctorEntity.doctorDesc);

                TextView tvReserved = holder.getTextView(R.id.tv_reserved);
                TextView tvReservedDate = holder.getTextView(R.id.tv_reserved_date);
                // A null preTime means the map step found no slot with appointCount > 0 and
                // scheduleType "1". The date text is cleared because recycled holders would
                // otherwise keep the previous row's date.
                if (doctorEntity.preTime == null) {
                    tvReserved.setText("已约满");
                    tvReserved.setBackgroundResource(R.drawable.btn_fill_normal_gray);
                    tvReservedDate.setText("");
                } else {
                    tvReserved.setText("可预约");
                    tvReserved.setBackgroundResource(R.drawable.btn_fill_normal_light);
                    tvReservedDate.setText(doctorEntity.preTime);
                }
            }
        };
        mSuperRecyclerView.setAdapter(mAdapter);
        // The reload hook runs the same query again after showError or showEmpty has replaced the
        // list.
        mSuperRecyclerView.setOnReloadListener(new SuperRecyclerView.OnReloadListener() {
            @Override
            public void onReload(View view) {
                querySubjectDoctor();
            }
        });
        mAdapter.setItemClickListener(this);
        mSuperRecyclerView.addOnScrollListener(new ImageScrollListener(this));
        querySubjectDoctor();
    }

    /*
    *  查询科室医生
    * */
    public void querySubjectDoctor() {
        // The indicator turned on here is turned off in onCompleted or onError.
        UIHelper.setRefreshing(mSwipeRefresh, true);
        // Pipeline: the API request, then the map step that builds preTime, then delivery on the
        // main thread so the observer can touch views.
        addSubscriptions(
                BlmRetrofit.get().getHospitalApi().queryDoctors(bundle.getString("hospitalId"),
                        bundle.getString("deptCode")).map(
                        new Func1<Result<List<DoctorEntity>>, List<DoctorEntity>>() {
                            @Override
                            public List<DoctorEntity> call(Result<List<DoctorEntity>> r) {
                                // Stays null when the code is non-zero or the list is empty;
                                // onNext turns null into the empty state.
                                List<DoctorEntity> data = null;
                                if (r.code == 0 && !ListUtils.isEmpty(r.data)) {
                                    for (DoctorEntity items : r.data) {
                                        if (!ListUtils.isEmpty(items.schedule)) {
                                            int size = items.schedule.size();
                                            for (int i = 0; i < size; i++) {
                                                DoctorEntity.Schedule schedule = items.schedule.get(i);
                                                // Only slots with free appointments and type "1" go
                                                // into preTime, so doctors whose slots are all full
                                                // end up with a null preTime.
                                                if (schedule.appointCount > 0
                                                        && TextUtils.equals(schedule.scheduleType, "1")) {                 //约满了不放在列表中
                                                    // The first qualifying slot creates the builder;
                                                    // later ones are appended after two spaces. For
                                                    // example, slots giving date text A with "上午" and B
                                                    // with "下午" produce "A上午  B下午".
                                                    if (items.preTime == null) {
                                                        items.preTime = new StringBuilder
                                                                (DateUtil.getdate2(schedule.clinicDate));
                                                        items.preTime.append(schedule.clinicDuration);
                                                    } else {
                                                        items.preTime.append("  ")
                                                                .append(DateUtil.getdate2(schedule.clinicDate))
                                                                .append(schedule.clinicDuration);
                                                    }

                                                }
                                            }
                                        }

                                    }
                                    data = r.data;
                                }
                                return data;
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<DoctorEntity>>() {
                            @Override
                            public void onCompleted() {
                                UIHelper.setRefreshing(mSwipeRefresh, false);
                            }

                            @Override
                            public void onError(Throwable e) {
                                UIHelper.setRefreshing(mSwipeRefresh, false);
                                mSuperRecyclerView.showError(R.mipmap.hospital_no_service, NetworkFactory.parseErrorMessage(e));
                            }

                            @Override
                            public void onNext(List<DoctorEntity> doctorEntities) {
                                // Null arrives for a non-zero code or an empty list, and it shows
                                // the no-doctor placeholder with reload instead of an empty list.
                                if (doctorEntities == null) {
                                    mSuperRecyclerView.showEmpty(R.mipmap.hospital_no_doctor, "尚未安排排班医生" +
                                            "\n期待给您提供更好的服务");
                                } else {
                                    // The list is appended to, not replaced.
                                    mAdapter.addAll(doctorEntities);
                                }
                            }
                        }));
    }

    @Override
    public void onItemClick(View view, int position) {
        // Ignores rapid repeat taps, so the detail screen is not opened twice.
        if (!DisplayUtils.isFastDoubleClick()) {
            DoctorEntity doctorEntity = mAdapter.getItem(position);
            // The sticky post keeps the whole entity, schedule included, so a subscriber that
            // registers after this call still receives it.
            EventBus.getDefault().postSticky(doctorEntity);
            // These keys are added to the bundle that already carries title, hospitalId and
            // deptCode, so the detail screen gets both the department and the doctor data.
            bundle.putString("doctorCode", doctorEntity.doctorCode);
            bundle.putString("doctorName", doctorEntity.doctorName);
            bundle.putString("doctorTitle", doctorEntity.doctorTitle);
            bundle.putString("doctorClinicType", doctorEntity.doctorClinicType);
            bundle.putInt("doctorGender", doctorEntity.doctorGender);
            bundle.putString("doctorPhoto", doctorEntity.doctorPhoto);
            openActivity(DoctorDetailActivity.class, bundle);
        }
    }
}
