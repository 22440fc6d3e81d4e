/*
 * Opens a sheet that fills itself from a sticky PriceDetail on the default EventBus. start
 * launches the screen, and onStart registers it on the bus. Registering hands over the sticky
 * detail, which runs onEvent. onEvent fills the title, total, note and one row for each part.
 * onStop unregisters, so an event arriving while the screen is stopped waits as a sticky event
 * until the next onStart.
 */
package prilalio.common.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.model.PriceDetail;
import prilalio.common.support.Router;
import prilalio.common.util.FormatUtils;

import com.prilalio.common.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Sheet showing a price breakdown: the total, one row for each non-zero part, the note
 * (subTitle) and the rules link (url). The detail comes as a sticky PriceDetail event posted
 * before {@link #start(Context)}.
 */
public class PriceDetailActivity extends SwipeBackActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, PriceDetailActivity.class);
        // A context that is not an activity, such as the application or a service, can only start
        // an activity with FLAG_ACTIVITY_NEW_TASK; a context that is an activity opens the sheet
        // in its own task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_price_detail;
    }

    @Override
    protected void initView() {
        findViewById(R.id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If a sticky PriceDetail is waiting, registering delivers it at once, so onEvent can run
        // during onStart.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(final PriceDetail event) {
        // Removing the sticky event stops the next onStart from delivering the same detail again,
        // which would add every row a second time.
        EventBus.getDefault().removeStickyEvent(event);
        ((TextView) findViewById(R.id.tv_car_price_detail)).setText(event.title);
        ((TextView) findViewById(R.id.tv_special_car_price)).setText(FormatUtils.formatYuan(event.price));
        TextView intro = (TextView) findViewById(R.id.tv_price_intro);
        intro.setText(event.subTitle);
        // The note is clickable only when the detail has a url; otherwise it stays plain text.
        if (!TextUtils.isEmpty(event.url)) {
            intro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Router.openCommonWeb(event.url);
                }
            });
        }
        // When detail is null, only the title, total and note are shown.
        if (null != event.detail) {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layout_special_cars_price_detail);
            for (PriceDetail.Detail detail : event.detail) {
                // Parts equal to zero are left out.
                if (0 != detail.price) {
                    // Passing attachToRoot false takes the row's layout params from layout without
                    // attaching it, since addView attaches it below.
                    View view = getLayoutInflater().inflate(R.layout.view_left_right_text, layout, false);
                    ((TextView) view.findViewById(R.id.tv_left)).setText(detail.display);
                    ((TextView) view.findViewById(R.id.tv_right)).setText(detail.displayPrice);
                    layout.addView(view);
                }
            }
        }
    }
}
