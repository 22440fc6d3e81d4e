/*
 * Bridges a WebView page to native Android features: a WebView exposes an instance of this class
 * to the page's JavaScript, and each @JavascriptInterface method becomes callable from script. The
 * activity and WebView are held weakly, and every method checks that its target still exists
 * before acting. Calls come in on a WebView background thread, so dialogs, reloads and shares are
 * posted to the UI thread. Results return to the page by running script in the same WebView,
 * through an activity result, or through EventBus posts.
 */
package prilalio.common.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import prilalio.common.app.BaseApplication;
import prilalio.common.support.Router;
import prilalio.common.support.ShareHelper;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.Preconditions;
import prilalio.common.util.UiHelper;
import prilalio.common.location.LocationHelper;
import prilalio.common.location.MarkMapActivity;
import prilalio.common.model.ShareContent;

import com.baidu.location.BDLocation;
import com.prilalio.common.R;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

@Keep
public class BlmJsInterface {

    /**
     * Weak references let the activity and WebView be collected after they are destroyed even
     * while the page still holds the bridge; every method must check get() before using them.
     */
    private WeakReference<Activity> mActivity;
    private WeakReference<WebView> mWebView;

    /**
     * Both references are wrapped at construction and never replaced, so a cleared reference stays
     * cleared for this instance's lifetime.
     */
    public BlmJsInterface(Activity activity, WebView webView) {
        mActivity = new WeakReference<>(activity);
        mWebView = new WeakReference<>(webView);
    }

    /**
     * Shows the message through UiHelper; it needs neither the activity nor the WebView, so it has
     * no reference check.
     */
    @JavascriptInterface
    public void toast(String message) {
        UiHelper.showToast(message);
    }

    /**
     * Shows a one-button dialog and, when the button is pressed, runs script in the same page if
     * script is non-empty; an empty script just closes the dialog.
     */
    @JavascriptInterface
    public void alert(final String message, final String script) {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        // Bridge calls arrive off the main thread, and building a dialog must happen on the UI
        // thread, so the work is posted to the WebView's handler.
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
        new AlertDialog.Builder(mWebView.get().getContext()).setMessage(message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!TextUtils.isEmpty(script)) {
                    mWebView.get().post(new Runnable() {
                        @Override
                        public void run() {
                            // evaluateJavascript exists only from API 19, so when hasKitKat is
                            // false the script is passed to loadUrl instead, which expects a
                            // "javascript:" prefix to run it.
                            if (Preconditions.hasKitKat()) {
                                mWebView.get().evaluateJavascript(script, null);
                            } else {
                                mWebView.get().loadUrl(script);
                            }
                        }
                    });
                }
            }
        }).show();
            }
        });
    }

    /**
     * Two-button form of alert: the page supplies both button labels and a script for each, and
     * only the script of the pressed button is run, again skipped when empty.
     */
    @JavascriptInterface
    public void confirm(String message, String okBtn, String okScript, String cancelBtn, String cancelScript) {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
        new AlertDialog.Builder(mWebView.get().getContext())
                .setMessage(message)
                .setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(okScript)) {
                            mWebView.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Preconditions.hasKitKat()) {
                                        mWebView.get().evaluateJavascript(okScript, null);
                                    } else {
                                        mWebView.get().loadUrl(okScript);
                                    }
                                }
                            });
                        }
                    }
                })
                .setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (!TextUtils.isEmpty(cancelScript)) {
                            mWebView.get().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (Preconditions.hasKitKat()) {
                                        mWebView.get().evaluateJavascript(cancelScript, null);
                                    } else {
                                        mWebView.get().loadUrl(cancelScript);
                                    }
                                }
                            });
                        }
                    }
                })
                .show();
            }
        });
    }

    /**
     * Returns the current user serialized to JSON by GsonUtils, so the page receives a string it
     * must parse itself.
     */
    @JavascriptInterface
    public String currentUser() {
        return GsonUtils.toJson(BaseApplication.getCurrentUser());
    }

    /**
     * Login, service and web-page routing go through Router and use no context from here; the
     * activity check only makes the call a no-op once the host screen is gone.
     */
    @JavascriptInterface
    public void login() {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.login();
    }

    @JavascriptInterface
    public void openService(String category, String supplier, String action, String params) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.openService(category, supplier, action, params);
    }

    @JavascriptInterface
    public void open(String webUrl) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.openMainWeb(webUrl);
    }

    /**
     * Finishing is skipped when the activity is already finishing, so repeated close calls from
     * the page do nothing extra.
     */
    @JavascriptInterface
    public void close() {
        if (mActivity == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @JavascriptInterface
    public void reload() {
        if (mWebView == null || mWebView.get() == null) {
            return;
        }
        // The WebView is checked again inside the runnable because it may be released between
        // posting and running.
        mWebView.get().post(new Runnable() {
            @Override
            public void run() {
                if (mWebView.get() != null) {
                    mWebView.get().reload();
                }
            }
        });
    }

    /**
     * Returns a JSON object string from the last cached location; with no fix yet the result is
     * "{}", otherwise it carries lng, lat, city and province, for example
     * {"lng":116.4,"lat":39.9,...}.
     */
    @JavascriptInterface
    public String getLocation() {
        BDLocation bdLocation = LocationHelper.getInstance().getLastLocation();
        JsonObject jsonObject = new JsonObject();
        if (bdLocation != null) {
            jsonObject.addProperty("lng", bdLocation.getLongitude());
            jsonObject.addProperty("lat", bdLocation.getLatitude());
            jsonObject.addProperty("city", bdLocation.getCity());
            jsonObject.addProperty("province", bdLocation.getProvince());
        }
        return jsonObject.toString();
    }

    /**
     * Unlike open(), this starts the web screen for a result with request code 9, so the host
     * activity's onActivityResult hears when it closes.
     */
    @JavascriptInterface
    public void openDataView(String webUrl) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        ARouter.getInstance().build("/main/web").withString("web_url", webUrl).navigation(mActivity.get(), 9);
    }

    /**
     * Counterpart to openDataView: the page hands a data string back to whichever screen started
     * this one for a result.
     */
    @JavascriptInterface
    public void closeAndRun(String data) {
        if (mActivity == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity != null) {
            // Reuses the activity's own intent as the result with the data under "transfer_data",
            // then finishes; unlike close() there is no isFinishing check.
            activity.setResult(Activity.RESULT_OK, activity.getIntent().putExtra("transfer_data", data));
            activity.finish();
        }
    }

    /**
     * Posts the share content on the default EventBus; a subscriber elsewhere decides how to
     * present it, so this method needs no activity or thread switch.
     */
    @JavascriptInterface
    public void showShare(String title, String webUrl, String imageUrl, String description, String thumbUrl) {
        EventBus.getDefault().post(new ShareContent(title, webUrl, imageUrl, description, thumbUrl));
    }

    /**
     * Shares an image or link to one platform directly, or offers a chooser when several are
     * named; an empty platform list returns at once.
     */
    @JavascriptInterface
    public void share(String platforms, String imgUrl, String title, String description, String webUrl) {
        if (mActivity == null || mActivity.get() == null || TextUtils.isEmpty(platforms)) {
            return;
        }
        ShareHelper.init();
        // String.split drops trailing empty strings, so "wechat," yields one entry and takes the
        // direct path, while "wechat,qq" yields two and builds a display list.
        String[] platformArray = platforms.split(",");
        int length = platformArray.length;
        final ShareAction shareAction = new ShareAction(mActivity.get());
        if (length == 1) {
            shareAction.setPlatform(SHARE_MEDIA.convertToEmun(platformArray[0]));
        } else {
            SHARE_MEDIA[] array = new SHARE_MEDIA[length];
            for (int i = 0; i < length; i++) {
                array[i] = SHARE_MEDIA.convertToEmun(platformArray[i]);
            }
            shareAction.setDisplayList(array);
        }

        // No web URL means an image-only share that reuses the image as its own thumbnail; with a
        // URL the share is a link card using imgUrl only as its thumbnail.
        if (TextUtils.isEmpty(webUrl)) {
            UMImage image = new UMImage(mActivity.get(), imgUrl);
            image.setThumb(image);
            shareAction.withMedia(image);
        } else {
            UMWeb web = new UMWeb(webUrl);
            web.setTitle(title);
            web.setThumb(new UMImage(mActivity.get(), imgUrl));
            web.setDescription(description);
            shareAction.withMedia(web);
        }
        // Setting the callback and launching the share touch UI, so both run on the UI thread;
        // length decides whether share() posts directly or open() shows the platform panel.
        mActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shareAction.setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        if (mWebView == null || mWebView.get() == null) {
                            return;
                        }
                        if (Preconditions.hasKitKat()) {
                            // Tells the page the share succeeded by calling its
                            // _tools.blmShareSuccess function; nothing is reported back for start
                            // or cancel.
                            mWebView.get().evaluateJavascript("javascript:_tools.blmShareSuccess()", null);
                        } else {
                            mWebView.get().loadUrl("javascript:_tools.blmShareSuccess()");
                        }
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable throwable) {
                        // Failure shows one of two toasts depending on whether the share library
                        // supplied a throwable.
                        if (throwable == null) {
                            UiHelper.showToast("分享失败，请重试");
                        } else {
                            UiHelper.showToast("没有安装应用");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                    }
                });
                if (length == 1) {
                    shareAction.share();
                } else {
                    shareAction.open();
                }
            }
        });
    }

    @JavascriptInterface
    public void goMap(String address, String title, String latitude, String longitude) {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }

        // The bundle is sized for the three extras MarkMapActivity reads: the label and the parsed
        // latitude and longitude as doubles.
        Bundle bundle = new Bundle(3);
        bundle.putString("label", title);
        bundle.putDouble("lat", FormatUtils.parseDouble(latitude));
        bundle.putDouble("lng", FormatUtils.parseDouble(longitude));
        Intent intent = new Intent(mActivity.get(), MarkMapActivity.class);
        intent.putExtras(bundle);
        mActivity.get().startActivity(intent);
    }

    /**
     * Opens the scanner through Router with the live activity as context and false as its second
     * argument.
     */
    @JavascriptInterface
    public void scanCode() {
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        Router.openScanner(mActivity.get(), false);
    }
}
