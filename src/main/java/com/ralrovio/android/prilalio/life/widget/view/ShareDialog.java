/*
 * Shows a full-width dialog along the bottom edge offering share targets, copy-link and cancel.
 * The constructor inflates dialog_share and routes all six option views to one onClick. It also
 * prepares the image, title and text that every share case reuses, and onCreate then stretches the
 * window along the bottom. Each option dismisses the dialog first. It then either starts an Umeng
 * ShareAction for one SHARE_MEDIA platform or puts the link on the clipboard.
 */
package com.ralrovio.android.prilalio.life.widget.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.util.UIHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 分享对话框
 */

public class ShareDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Host activity, used both as the ShareAction context and to reach the clipboard service.
     */
    private Activity activity;
    private UMImage mUmImage;
    private String shareTitle;
    private String shareContent;

    public ShareDialog(Activity activity) {
        super(activity, R.style.Dialog_Bottom);
        this.activity = activity;
        // The no-title feature has to be requested before setContentView, which is why it comes
        // before the content call here.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.dialog_share);
        // Each id wired here has a case in onClick; a new option needs both a listener here and a
        // case there, or taps on it do nothing.
        findViewById(R.id.ll_share_to_wechat).setOnClickListener(this);
        findViewById(R.id.ll_share_to_wechat_circle).setOnClickListener(this);
        findViewById(R.id.ll_share_to_qq).setOnClickListener(this);
        findViewById(R.id.ll_share_to_QZone).setOnClickListener(this);
        findViewById(R.id.ll_share_copy_link).setOnClickListener(this);
        findViewById(R.id.share_cancle).setOnClickListener(this);
        // Built once from a drawable resource and shared by all four platform shares.
        mUmImage = new UMImage(activity, R.drawable.share_logo);
        shareTitle = "菠萝觅";
        shareContent = "汇集百款O2O应用，优质服务一网打尽，一个就够了。小应用，大智慧！";
        // Share setup for the activity runs here, before any ShareAction from this dialog can
        // start.
        UIHelper.initShare(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // These values only take effect when passed back through setAttributes below; full width
        // and wrap height replace whatever size the dialog style gives.
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
        p.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度设置为全屏
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度设置为wrap
        p.gravity = Gravity.BOTTOM; //对话框居底部
        window.setAttributes(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//分享点击事件
            // 微信好友分享
            case R.id.ll_share_to_wechat:
                // Dismissing before share() closes the sheet before the platform's share screen
                // opens; the four share cases differ only in their SHARE_MEDIA value.
                dismiss();
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
                        .withTitle(shareTitle)
                        .withText(shareContent)
                        .withMedia(mUmImage)
                        .withTargetUrl("http://www.share.example")
                        .share();
                break;
            // 微信朋友圈分享
            case R.id.ll_share_to_wechat_circle:
                dismiss();
                new ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                        .withTitle(shareTitle)
                        .withText(shareContent)
                        .withMedia(mUmImage)
                        .withTargetUrl("http://www.share.example")
                        .share();
                break;
            // QQ好友分享
            case R.id.ll_share_to_qq:
                dismiss();
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QQ)
                        .withTitle(shareTitle)
                        .withText(shareContent)
                        .withMedia(mUmImage)
                        .withTargetUrl("http://www.share.example")
                        .share();
                break;
            // QQ空间分享
            case R.id.ll_share_to_QZone:
                dismiss();
                new ShareAction(activity).setPlatform(SHARE_MEDIA.QZONE)
                        .withTitle(shareTitle)
                        .withText(shareContent)
                        .withMedia(mUmImage)
                        .withTargetUrl("http://www.share.example")
                        .share();
                break;
            // 复制链接
            case R.id.ll_share_copy_link:
                dismiss();
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // A null label is passed and only the plain-text link is copied; no share platform
                // is involved.
                cm.setPrimaryClip(ClipData.newPlainText(null, "http://www.share.example"));
                UIHelper.showToast("已复制到剪贴板～");
                break;
            case R.id.share_cancle: //取消分享
                dismiss();
                break;
        }

    }
}
