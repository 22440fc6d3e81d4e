/*
 * A vertical, centred placeholder that stands in for content in one of five states: hidden,
 * loading with a progress wheel, no data, network error or server error. setEmptyView sets the
 * visibility of the wheel, image and message for the chosen state and records that state, and a
 * request for the current state is ignored. The whole layout is one click target, and clicks act
 * only in the two error states. A network error opens the system network settings, and a server
 * error is passed to the listener given through setEmptyClickListener. The view starts hidden in
 * DEFAULT.
 */
package com.ralrovio.android.prilalio.life.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;
import com.pnikosis.materialishprogress.ProgressWheel;

public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    /**
     * States accepted by setEmptyView; a value outside these matches no case but is still stored
     * as the current state.
     */
    public static final int DEFAULT = 0;
    public static final int LOADING = 1;
    public static final int NO_DATA = 2;
    public static final int NET_ERROR = 3;
    public static final int SERVER_ERROR = 4;

    private Context mContext;
    private ProgressWheel mProgressWheel;
    private ImageView ivEmpty;
    private TextView tvMessage;
    private OnClickListener listener;
    /**
     * True only while in NET_ERROR or SERVER_ERROR, so clicks in the other states do nothing.
     */
    private boolean clickEnable = false;
    /**
     * Starts as DEFAULT to match the GONE visibility set in the constructor, so an initial
     * setEmptyView(DEFAULT) returns at once.
     */
    private int currentState = DEFAULT;

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // attachToRoot is true, so the inflated children become direct children here and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        mProgressWheel = (ProgressWheel) findViewById(R.id.base_progress_wheel);
        ivEmpty = (ImageView) findViewById(R.id.base_iv_empty);
        tvMessage = (TextView) findViewById(R.id.base_tv_empty_message);
        setOnClickListener(this);
        setVisibility(GONE);
    }

    public EmptyLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        if (clickEnable) {
            // In NET_ERROR the caller's listener is never called; the settings screen opens
            // instead.
            if (currentState == NET_ERROR)
                BrowserLauncher.openNetworkSettings(getContext());
            else if (listener != null)
                listener.onClick(v);
        }
    }

    public void setEmptyClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setEmptyView(int state) {
        // Because of this early return, calling again with the same state does not refresh the
        // message or image.
        if (currentState == state)
            return;
        switch (state) {
            case DEFAULT:
                setVisibility(View.GONE);
                clickEnable = false;
                // DEFAULT only hides the whole layout and drops the image. The wheel and message
                // keep their last values, and the next visible state sets them again.
                ivEmpty.setImageDrawable(null);
                break;
            case LOADING:
                setVisibility(View.VISIBLE);
                clickEnable = false;
                ivEmpty.setImageDrawable(null);
                // Only LOADING shows the wheel and hides the image; the other visible states do
                // the reverse.
                ivEmpty.setVisibility(GONE);
                tvMessage.setText("加载中...");
                mProgressWheel.setVisibility(VISIBLE);
                break;
            case NO_DATA:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText("暂无数据");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_no_data, ivEmpty);
                clickEnable = false;
                break;
            case NET_ERROR:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText("网络连接失败\n请检查您的手机是否联网");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, ivEmpty);
                clickEnable = true;
                break;
            case SERVER_ERROR:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText("加载失败，请重试~");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, ivEmpty);
                clickEnable = true;
                break;
        }
        // Stored even when no case matched, so the early return compares against whatever value
        // was passed last.
        currentState = state;
    }

    /**
     * Matches the single-argument version except that NO_DATA shows the caller's image resource
     * and message, while the other states ignore both. The early return checks only the state, so
     * a second NO_DATA call with a different image or text changes nothing.
     */
    public void setEmptyView(int state, int imageResId, String msg) {
        if (currentState == state)
            return;
        switch (state) {
            case DEFAULT:
                setVisibility(View.GONE);
                clickEnable = false;
                ivEmpty.setImageDrawable(null);
                break;
            case LOADING:
                setVisibility(View.VISIBLE);
                clickEnable = false;
                ivEmpty.setImageDrawable(null);
                ivEmpty.setVisibility(GONE);
                tvMessage.setText("加载中...");
                mProgressWheel.setVisibility(VISIBLE);
                break;
            case NO_DATA:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText(msg);
                ImageLoaderUtils.loadResourceImage(mContext, imageResId, ivEmpty);
                clickEnable = false;
                break;
            case NET_ERROR:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText("网络连接失败\n请检查您的手机是否联网");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, ivEmpty);
                clickEnable = true;
                break;
            case SERVER_ERROR:
                setVisibility(View.VISIBLE);
                mProgressWheel.setVisibility(GONE);
                ivEmpty.setVisibility(VISIBLE);
                tvMessage.setText("加载失败，请重试~");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, ivEmpty);
                clickEnable = true;
                break;
        }
        currentState = state;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
