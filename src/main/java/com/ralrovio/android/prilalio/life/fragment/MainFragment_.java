package com.ralrovio.android.prilalio.life.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.widget.MyViewPager;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views, menu click and initViews for MainFragment from the fm_main layout.
 */
public final class MainFragment_
        extends MainFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only for the duration of super.onCreate, so listeners registered
        // during creation go to this fragment's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before the view is created and after onDestroyView() clears contentView_.
        return (contentView_ == null) ?
                null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating fm_main only when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fm_main, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference lets a later findViewById return null rather than a stale view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notification fires after super.onViewCreated, so views are bound and initViews runs only once
        // the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MainFragmentBuilder builder() {
        return new MainFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        menuButton = (ImageButton) hasViews.findViewById(R.id.iv_menu);
        tabLayout = (TabLayout) hasViews.findViewById(R.id.tabs);
        viewPager = (MyViewPager) hasViews.findViewById(R.id.viewpager);
        // The click listener is attached only if the layout contains iv_menu.
        if (menuButton != null) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onMenuClick();
                }
            });
        }
        initViews();
    }

    public static class MainFragmentBuilder extends FragmentBuilder {

        @Override
        public Object build() {
            return buildFragment();
        }

        public MainFragment buildFragment() {
            MainFragment_ fragment_ = new MainFragment_();
            // The builder's arguments are passed to setArguments before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
