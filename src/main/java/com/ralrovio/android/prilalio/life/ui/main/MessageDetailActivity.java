/*
 * Shows one message that MessageActivity hands over as a sticky EventBus event. The activity
 * registers with EventBus in onStart and unregisters in onStop. The sticky Message is delivered on
 * registration and its JSON extra is parsed. The message then fills the header, content and date,
 * and a link is added that routes onward when the extra carries a target.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.support.Router;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.GsonUtils;
import com.prilalio.greendao.Message;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.PushNotification;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MessageDetailActivity extends BaseActivity {


    /**
     * Kept as a field so the click listener set in onEvent reads the parsed extra.
     */
    private PushNotification pushNotification;

    @Override
    protected int getLayoutId() {
        return R.layout.act_message_detail;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(sticky = true)
    public void onEvent(Message message) {
        // The sticky event is removed once received, so a later onStart does not deliver it again;
        // the views keep what was set here.
        EventBus.getDefault().removeStickyEvent(message);
        pushNotification = GsonUtils.fromJson(message.getExtra(), PushNotification.class);
        // When fromJson returns null a default PushNotification takes its place, so the field
        // reads below need no null checks.
        if (pushNotification == null) {
            pushNotification = new PushNotification();
        }

        ImageView iv_msg = (ImageView) findViewById(R.id.iv_msg);
        TextView tv_message_content = (TextView) findViewById(R.id.tv_message_content);
        TextView tv_message_date = (TextView) findViewById(R.id.tv_message_date);

        // Unlike the list, which switches on the Message type string, the header here is chosen
        // from the extra's numeric type; any other value uses the message's own title.
        if (1 == pushNotification.type) {
            setTitle("订单消息");
            iv_msg.setImageResource(R.mipmap.ic_nv_order_on);
        } else if (2 == pushNotification.type) {
            setTitle("觅生活");
            iv_msg.setImageResource(R.mipmap.ic_nv_all_on);
        } else if (3 == pushNotification.type) {
            setTitle("我的小觅");
            iv_msg.setImageResource(R.mipmap.ic_nv_my_on);
        } else {
            setTitle(message.getTitle());
            iv_msg.setImageResource(R.mipmap.icon_message);
        }

        tv_message_content.setText(message.getAlert());
        tv_message_date.setText(DateUtils2.format(message.getCreateAt(), "MM月dd日"));
        // The detail link and its click handler are set up only when the extra names an order
        // type, package name or URL; the tap routes there and closes this screen.
        if (!TextUtils.isEmpty(pushNotification.orderType) || !TextUtils.isEmpty(pushNotification.packageName) || !TextUtils.isEmpty(pushNotification.url)) {
            findViewById(R.id.tv_look_message_detail).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_message_detail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(pushNotification.orderType) || !TextUtils.isEmpty(pushNotification.packageName) || !TextUtils.isEmpty(pushNotification.url)) {
                        Router.openOrderOrService(pushNotification.orderId, pushNotification.orderType, pushNotification.packageName, pushNotification.code, pushNotification.url);
                        finish();
                    }
                }
            });
        }

    }
}
