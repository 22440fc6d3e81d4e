/*
 * Shows a popup advertisement in a dialog with no title bar. The constructor casts the passed
 * object to PopAdvertisement, loads its picture with Picasso, fills in the title and content, and
 * wires up a single button. Pressing the button dismisses the dialog. When the advertisement's
 * action is 1, it first opens the target through UIHelper.startNative and logs a count_pop_ad
 * analytics event that carries the title.
 */
package com.ralrovio.android.prilalio.life.widget.view;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.PopAdvertisement;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class CampaignDialog extends AppCompatDialog {

    private PopAdvertisement popAdvertisement;

    public CampaignDialog(Context context, Object popAdvertisement) {
        super(context, R.style.Dialog_Top);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_campaign);
        // The cast throws ClassCastException unless the argument is a PopAdvertisement, and every
        // later step reads this field.
        this.popAdvertisement = (PopAdvertisement) popAdvertisement;
        ImageView mBackground = (ImageView) findViewById(R.id.iv_background);

        // NO_CACHE neither reads nor stores this bitmap in Picasso's memory cache. fit() waits
        // until the ImageView is measured and scales the picture to its size, and tag(context)
        // groups the request under the context.
        Picasso.with(context).load(this.popAdvertisement.pic).memoryPolicy(MemoryPolicy.NO_CACHE).fit().tag(context).into(mBackground);

        ((TextView) findViewById(R.id.tv_campagin_title)).setText(this.popAdvertisement.title);
        ((TextView) findViewById(R.id.tv_campagin_content)).setText(this.popAdvertisement.content);

        Button next = (Button) findViewById(R.id.btn_next);
        // A null or empty label falls back to the default text.
        CharSequence buttonText = TextUtils.isEmpty(this.popAdvertisement.button) ? "知道了" : this.popAdvertisement.button;
        next.setText(buttonText);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CampaignDialog.this.popAdvertisement.action == 1) {//打开一个界面
                    UIHelper.startNative(context, CampaignDialog.this.popAdvertisement.packageName, CampaignDialog.this.popAdvertisement.channel, CampaignDialog.this.popAdvertisement.extras, CampaignDialog.this.popAdvertisement.url);
                    // The capacity is 1 because the event carries only the title.
                    HashMap<String, String> hashMap = new HashMap<>(1);
                    hashMap.put("title", CampaignDialog.this.popAdvertisement.title);
                    MobclickAgent.onEvent(context, "count_pop_ad", hashMap);
                    CampaignDialog.this.dismiss();
                } else {//直接关闭
                    CampaignDialog.this.dismiss();
                }
            }
        });
    }
}
