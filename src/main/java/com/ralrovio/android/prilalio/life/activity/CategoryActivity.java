/*
 * Loads the launchers of one category from a cloud function and shows them in a fragment
 * container. The inherited load() drives the hooks here: getData fetches the list, initData fills
 * the title, spinner and first CategoryFragment, and loadError picks an error view. EmptyLayout
 * shows a state for each stage, and tapping it reruns loadData. Back presses go first to the child
 * fragment registered through setSelectedFragment.
 */
package com.ralrovio.android.prilalio.life.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVCloud;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.base.BackHandledFragment;
import com.ralrovio.android.prilalio.life.base.BackHandledHelper;
import com.ralrovio.android.prilalio.life.base.LoadDataActivity;
import com.ralrovio.android.prilalio.life.fragment.CategoryFragment;
import com.ralrovio.android.prilalio.life.model.Category;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;
import com.ralrovio.android.prilalio.life.util.PreferenceUtil;
import com.ralrovio.android.prilalio.life.widget.EmptyLayout;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Category.Launcher is the element type that getData returns and initData receives.
 */
@EActivity(R.layout.act_category)
public class CategoryActivity extends LoadDataActivity<Category.Launcher>
    implements View.OnClickListener, BackHandledHelper {

    @ViewById EmptyLayout emptyLayout;
    /**
     * Both extras come from the launching intent: categoryId is sent as the "category" parameter
     * in getData, and categoryName becomes the title only when there is more than one launcher.
     */
    @Extra("launcher_name") String categoryName;
    @ViewById(R.id.category_title) TextView tvTitle;
    @Extra("launcher_id") String categoryId;
    @ViewById(R.id.spinner_category) AppCompatSpinner mSpinner;
    /**
     * Set by child fragments through setSelectedFragment; while it is null, back presses go
     * straight to the activity.
     */
    private BackHandledFragment mBackHandledFragment;

    @Override protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the first-run flag is set, AlertBackActivity is launched above this screen after
        // creation finishes.
        boolean isFirst = PreferenceUtil.getIsFirst();
        if (isFirst) {
            startActivity(new Intent(this, AlertBackActivity.class));
        }
    }

    @AfterViews void afterViews() {
        ImageButton btnLeft = (ImageButton) findViewById(R.id.iv_btn_back);
        DrawableCompat.setTint(DrawableCompat.wrap(btnLeft.getDrawable()),
            ContextCompat.getColor(this, R.color.colorPrimary));
        // The activity is its own listener here, so tapping the empty layout calls onClick, which
        // reruns loadData.
        emptyLayout.setEmptyClickListener(this);
        loadData();
    }

    @Override protected void loadData() {
        // State 1 is set before every request, retries included, so an earlier empty or error view
        // is replaced while loading.
        emptyLayout.setEmptyView(1);
        load();
    }

    @Override protected void initData(@NonNull final List<Category.Launcher> data) {
        // An empty result shows state 2 and adds no fragment.
        if (ListUtils.isEmpty(data)) {
            emptyLayout.setEmptyView(2);
        } else {
            emptyLayout.setEmptyView(0);
            int size = data.size();
            // With several launchers the spinner lists their names in list order, so spinner
            // position i maps straight to data.get(i).
            if (size > 1) {
                tvTitle.setText(categoryName);
                findViewById(R.id.category_from).setVisibility(View.VISIBLE);
                mSpinner.setVisibility(View.VISIBLE);
                final String[] array = new String[size];
                for (int i = 0; i < size; i++) {
                    array[i] = data.get(i).getName();
                }
                ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, array);
                mSpinner.setAdapter(adapter);
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    // Starts at 0 because the fragment for item 0 is added below. The spinner's
                    // first selection callback at position 0 is ignored, and so is reselecting the
                    // current item.
                    private int mCurrentPosition = 0;

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position == mCurrentPosition) {
                            return;
                        }
                        mCurrentPosition = position;
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.category_container,
                            CategoryFragment.newInstance(data.get(position).getUrl()));
                        // Each switch goes on the back stack, so back shows the previous
                        // launcher's fragment before leaving.
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                mSpinner.setSupportBackgroundTintList(ContextCompat.getColorStateList(this,
                    R.color.spinner_background));
            } else {
                // A single launcher uses its own name as the title, and the spinner stays hidden.
                tvTitle.setText(data.get(0).getName());
            }

            // The first fragment is added only when the container is empty. After a retry or a
            // recreated activity the manager may already hold one, and adding again would stack a
            // second fragment.
            Fragment cFragemt = getSupportFragmentManager().findFragmentById(R.id.category_container);
            if (cFragemt == null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.category_container, CategoryFragment.newInstance(data.get(0).getUrl()));
                transaction.commit();
            }
        }
    }

    @Override protected void loadError() {
        // State 4 is shown when a network is up and state 3 when it is not.
        if (NetworkUtils.isConnected(this)) {
            emptyLayout.setEmptyView(4);
        } else {
            emptyLayout.setEmptyView(3);
        }
    }

    @Override protected List<Category.Launcher> getData() throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category", categoryId);
        // callFunction is the blocking form, so this method waits for the cloud function and lets
        // its exceptions reach the caller.
        Object json = AVCloud.callFunction("getAppByCategory", params);
        // The returned object is serialized back to JSON text because Category.parseLauncher
        // parses from a string.
        String jsontext = JSON.toJSONString(json);
        return Category.parseLauncher(jsontext);
    }

    @Override public void onClick(View v) {
        loadData();
    }

    @Click(R.id.iv_btn_back) void onBackClick() {
        scrollToFinishActivity();
    }
    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.mBackHandledFragment = selectedFragment;
    }

    @Override public void onBackPressed() {
        // The fragment gets the first chance at the back press; if it returns true the press is
        // consumed and the activity stays open.
        if (mBackHandledFragment == null || !mBackHandledFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
