/*
 * A placeholder panel that covers content in one of five states passed to setEmptyView: 0 hidden,
 * 1 loading, 2 no data, 3 network error, 4 load error. Each visible state sets the progress wheel,
 * the image and the message text itself. The whole panel is one click target, and clicks do
 * anything only in states 3 and 4. In state 3 a click opens the network settings through
 * BrowserLauncher. In state 4 it forwards to the listener given to setEmptyClickListener. The
 * panel starts GONE in state 0.
 */
package prilalio.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;

import com.prilalio.app.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * 界面丢失占位图
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {
    private ImageView emptyImage;
    private TextView emptyMessage;
    /**
     * True only in states 3 and 4; onClick ignores every tap otherwise.
     */
    private boolean retryEnabled = false;
    private ProgressWheel mProgressWheel;
    /**
     * Last applied state. It starts at 0 to match the GONE visibility set in the constructor, so
     * an early setEmptyView(0) does nothing.
     */
    private int emptyState = 0;
    private View.OnClickListener emptyClickListener;
    /**
     * Used to load the state images. It is first set in the three-argument constructor, which the
     * other two delegate to, so their later assignments store the same context.
     */
    private Context mContext;

    public EmptyLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        mContext = context;
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // Inflating with attach set to true puts the layout's views directly into this
        // LinearLayout; the findViewById calls below depend on that layout's ids.
        LayoutInflater.from(context).inflate(R.layout.layout_empty, this, true);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        mProgressWheel = (ProgressWheel) findViewById(R.id.base_progress_wheel);
        emptyImage = (ImageView) findViewById(R.id.base_iv_empty);
        emptyMessage = (TextView) findViewById(R.id.base_tv_empty_message);

        // The panel itself is the click target, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);

        //init empty layout mode - default gone
        setVisibility(GONE);
    }

    @Override
    public void onClick(View view) {
        if (retryEnabled) {
            // A network error sends the user to system settings instead of calling the listener.
            if (emptyState == 3) {
                BrowserLauncher.openNetworkSettings(getContext());
            } else {
                if (emptyClickListener != null) {
                    emptyClickListener.onClick(view);
                }
            }
        }
    }

    public void setEmptyClickListener(OnClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    public void setEmptyView(int state) {
        // A repeated state is ignored, so images are not reloaded. A value outside 0 to 4 matches
        // no case but is still stored.
        if (emptyState == state) {
            return;
        }
        switch (state) {
            // hidden
            case 0:
                // Hides the whole panel; child visibility is left as it was, because each visible
                // state sets it again.
                retryEnabled = false;
                emptyImage.setImageDrawable(null);
                setVisibility(GONE);
                break;
            // loading
            case 1:
                retryEnabled = false;
                setVisibility(VISIBLE);
                emptyImage.setImageDrawable(null);
                // Loading shows only the wheel and the message; the image is cleared and removed
                // from the layout.
                emptyImage.setVisibility(GONE);
                emptyMessage.setText("加载中...");
                mProgressWheel.setVisibility(VISIBLE);
                break;
            // no data
            case 2:
                setVisibility(VISIBLE);
                mProgressWheel.setVisibility(GONE);
                emptyImage.setVisibility(VISIBLE);
                emptyMessage.setText("暂无数据");
                // The drawable is loaded through ImageLoaderUtils rather than set directly.
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.ic_no_data, emptyImage);
                retryEnabled = false;
                break;
            // network error
            case 3:
                setVisibility(VISIBLE);
                mProgressWheel.setVisibility(GONE);
                emptyImage.setVisibility(VISIBLE);
                emptyMessage.setText("网络连接失败\n请检查您的手机是否联网");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, emptyImage);
                // States 3 and 4 share the same image and differ only in text and in where a tap
                // goes.
                retryEnabled = true;
                break;
            // load error
            case 4:
                setVisibility(VISIBLE);
                mProgressWheel.setVisibility(GONE);
                emptyImage.setVisibility(VISIBLE);
                emptyMessage.setText("加载失败，请重试~");
                ImageLoaderUtils.loadResourceImage(mContext, R.mipmap.icon_load_error, emptyImage);
                retryEnabled = true;
                break;
        }
        emptyState = state;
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
