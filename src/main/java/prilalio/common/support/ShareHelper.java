/*
 * Sets up and launches social sharing through the Umeng share SDK. init creates the share API for
 * the application, turns off SDK debug mode and sets the WeChat and QQ Zone platform config; share
 * then builds and starts a ShareAction.
 */
package prilalio.common.support;

import android.app.Activity;

import prilalio.common.app.BaseApplication;
import prilalio.common.util.UiHelper;

import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;

public class ShareHelper {

    public static void init() {
        UMShareAPI.get(BaseApplication.getInstance());
        Config.DEBUG = false;
        PlatformConfig.setWeixin("", "");
        PlatformConfig.setQQZone("", "");
    }

    /**
     * A single platform is shared to directly; zero or several platforms open the share board
     * limited to that list. Without a listener, a default one shows a not-installed toast when an
     * error carries a throwable, and ignores start, result and cancel.
     */
    public static void share(Activity activity, com.umeng.socialize.media.UMWeb shareImage, UMShareListener shareListener, com.umeng.socialize.bean.SHARE_MEDIA... platforms) {
        ShareAction shareAction = new ShareAction(activity);
        if (platforms.length == 1) {
            shareAction.setPlatform(platforms[0]);
        } else {
            shareAction.setDisplayList(platforms);
        }
        shareAction.withMedia(shareImage);
        shareAction.setCallback(shareListener == null ? new UMShareListener() {
            @Override
            public void onStart(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(com.umeng.socialize.bean.SHARE_MEDIA share_media, Throwable throwable) {
                if (throwable == null) {
                    UiHelper.showToast("");
                } else {
                    UiHelper.showToast("没有安装应用");
                }
            }

            @Override
            public void onCancel(com.umeng.socialize.bean.SHARE_MEDIA share_media) {

            }
        } : shareListener);
        if (platforms.length == 1) {
            shareAction.share();
        } else {
            shareAction.open();
        }
    }
}
