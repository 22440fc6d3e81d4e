package prilalio.common.activity;

import android.os.Bundle;
import android.os.Handler;

/**
 * A {@link BaseActivity} with a second step: {@link #init()} runs through the handler once the
 * first frame has been laid out, so the screen shows before its data starts loading.
 */
public abstract class HandlerActivity extends BaseActivity {

    protected Handler mHandler = new Handler();
    private final Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            // This check also covers the case where the decor view's task posts init after
            // onDestroy has already removed it.
            if (!isFinishing()) {
                init();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view runs this only once it is attached and laid out. Posting again through
        // mHandler puts init after the first frame.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                mHandler.post(initRunnable);
            }
        });
    }

    protected abstract void init();

    @Override
    protected void onDestroy() {
        // Removes init if it is still waiting in the queue.
        mHandler.removeCallbacks(initRunnable);
        super.onDestroy();
    }
}
