/*
 * Subclass that wires SlideMenuFragment's views and handlers. onCreate registers the instance with
 * its own view-change notifier. onCreateView keeps the inflated fm_slide_menu layout in
 * contentView_, which backs findViewById. After onViewCreated, the notifier calls onViewChanged,
 * which looks up the three fields, attaches the click and item-click listeners, and then runs
 * initViews. The nested builder creates instances with its arguments already set.
 */
package com.ralrovio.android.prilalio.life.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SlideMenuFragment_
        extends SlideMenuFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Each instance owns its notifier, so notifications from one fragment never reach another.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps the shared notifier so the registration in registerViewListener attaches to this
        // instance, then restores the previous one for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null whenever no content view exists, either before creation or after onDestroyView().
        return (contentView_ == null) ?
                null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one. Otherwise it inflates the layout with
        // attachToRoot false, leaving the fragment manager to add it to the container.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fm_slide_menu, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The reference is cleared before super.onDestroyView() runs its event and dialog teardown.
        contentView_ = null;
        super.onDestroyView();
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SlideMenuFragmentBuilder builder() {
        return new SlideMenuFragmentBuilder();
    }

    /**
     * A view missing from the layout just skips its listener, but initViews still runs.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        menuList = (ListView) hasViews.findViewById(R.id.menu_list);
        nickNameView = (TextView) hasViews.findViewById(R.id.tv_nick);
        avatarView = (SelectableRoundedImageView) hasViews.findViewById(R.id.iv_user);
        View view_ll_user_box = hasViews.findViewById(R.id.ll_user_box);
        if (view_ll_user_box != null) {
            view_ll_user_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUserBoxClick();
                }
            });
        }
        View view_tv_invite_friend = hasViews.findViewById(R.id.tv_invite_friend);
        if (view_tv_invite_friend != null) {
            view_tv_invite_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClick();
                }
            });
        }
        if (menuList != null) {
            menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onMenuItemClick(position);
                }
            });
        }
        // Called last, after all three fields are assigned, because initViews and refreshUserInfo
        // use them.
        initViews();
    }

    public static class SlideMenuFragmentBuilder extends FragmentBuilder {

        @Override
        public Object build() {
            // Returns the same instance as buildFragment, typed as Object for the base builder.
            return buildFragment();
        }

        public SlideMenuFragment buildFragment() {
            SlideMenuFragment_ fragment_ = new SlideMenuFragment_();
            // The builder's arguments are passed to setArguments before the fragment is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
