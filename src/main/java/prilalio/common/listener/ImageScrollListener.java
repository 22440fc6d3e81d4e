package prilalio.common.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.squareup.picasso.Picasso;

/**
 * Pauses the images tagged with the context while the list flings and resumes them when it is idle
 * or dragged, so fast scrolling skips loads.
 */
public class ImageScrollListener extends RecyclerView.OnScrollListener {

    private final Context context;

    public ImageScrollListener(Context context) {
        this.context = context;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Requests must be tagged with this same context object for pause and resume to reach
        // them.
        Picasso picasso = Picasso.with(context);
        // Only the settling state after a fling pauses loads. Idle and dragging both resume them.
        if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            picasso.resumeTag(context);
        } else {
            picasso.pauseTag(context);
        }
    }
}
