/*
 * Runs the settings screen: it shows and saves the push-message switch, reports whether a newer
 * release exists, measures and clears the image cache, and sends each row click to a page, the
 * store listing, the share sheet or a dialog. On start, initView fills the switch, then either
 * reuses the update info already held by the UpdateChecker singleton or fetches it. Both paths end
 * in showUpdateInfo, which sets the version label and the new-version icon that the check-update
 * click later reads. The cache size is computed off the main thread and written to tvCache, which
 * clearCache blanks again.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.support.Router;
import prilalio.common.support.ShareHelper;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.FileUtils;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.StartGuideActivity;
import com.ralrovio.android.prilalio.life.model.UpdateInfo;
import com.ralrovio.android.prilalio.life.service.UpdateChecker;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import rx.Single;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.util.concurrent.Callable;

public class SettingActivity extends SwipeBackActivity implements CompoundButton.OnCheckedChangeListener {
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.switch_receive_msg)
  SwitchCompat switchReceiveMsg;
  @BindView(R.id.tv_cache_size)
  TextView tvCache;
  @BindView(R.id.tv_check_update_tips)
  TextView appVersion;
  @BindView(R.id.iv_new_verson)
  ImageView newVersion;
  /**
   * Created on the first clear-cache click and reused for later clicks.
   */
  private AlertDialog clearCacheDialog;

  @Override
  protected int getLayoutId() {
    return R.layout.act_setting;
  }

  @Override
  protected void initView() {
    initToolbar(toolbar);

    // The stored value is applied before the listener is attached, so this setChecked does not
    // call onCheckedChanged and write the same value back.
    switchReceiveMsg.setChecked(DeviceIdStore.isReceivePushService());
    switchReceiveMsg.setOnCheckedChangeListener(this);
    //验证更新
    if (UpdateChecker.getInstance().getUpdateInfo() == null) {
      // No info is held by UpdateChecker yet, so fetch it; otherwise the held info is shown
      // without a request.
      checkUpdate();
    } else {
      showUpdateInfo(UpdateChecker.getInstance().getUpdateInfo());
    }

    // Runs independently of the update request; both results arrive later on the main thread.
    loadCacheSize();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards activity results to the share SDK so it can finish shares started by share().
    UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
  }

  private void checkUpdate() {
    addSubscription(ApiClient.getInstance().getCommonApi()
        .getAppVersion()
        .map(new Func1<Result<JsonObject>, UpdateInfo>() {
          @Override
          public UpdateInfo call(Result<JsonObject> result) {
            // Only a zero code with data yields info, read from the data's "android" member; any
            // other response maps to null, which the subscriber treats as no update.
            if (result.code == 0 && result.data != null) {
              return GsonUtils.fromJson(result.data.get("android"), UpdateInfo.class);
            } else {
              return null;
            }
          }
        })
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Action1<UpdateInfo>() {
          @Override
          public void call(UpdateInfo updateInfo) {
            if (updateInfo != null) {
              UpdateChecker.getInstance().setUpdateInfo(updateInfo);
              // The dialog or toast appears only when the tip label already has text; while it is
              // empty, the check only stores the info and refreshes the label.
              if (appVersion.getText().length() > 0) {
                // For example, code 37 opens the update dialog, while 36 or lower shows the
                // update_warn toast.
                if (updateInfo.code > 36) {
                  UpdateChecker.getInstance().showUpdateDialog(SettingActivity.this);
                } else {
                  UiHelper.showToast(getString(R.string.update_warn));
                }
              }
              // The update time is saved only when info was received, never on null or on error.
              DeviceIdStore.saveUpdateTime();
            }
            // Also runs for null, so an unusable response clears the label.
            showUpdateInfo(updateInfo);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable e) {
            ErrorLogger.log(e, e.getMessage());
            showUpdateInfo(null);
          }
        }));
  }

  private void showUpdateInfo(UpdateInfo updateInfo) {
    if (updateInfo == null) {
      appVersion.setText("");
    } else if (updateInfo.code > 36) {
      newVersion.setVisibility(View.VISIBLE);
      appVersion.setText("发现新版本：V " + updateInfo.ver);
    } else {
      appVersion.setText("");
    }
  }

  private void loadCacheSize() {
    addSubscription(Single.fromCallable(new Callable<String>() {
          @Override
          public String call() throws Exception {
            // This is the same directory clearCache deletes; its size is summed and formatted on
            // the computation scheduler, and only the text reaches the main thread.
            File file = new File(getApplicationContext().getCacheDir(), "picasso-cache");
            return FileUtils.formatFileSize(FileUtils.getFolderSize(file));
          }
        })
            .subscribeOn(rx.schedulers.Schedulers.computation())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(new Action1<String>() {
              @Override
              public void call(String text) {
                tvCache.setText(text);
              }
            })
    );
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only the push switch is handled; any other button reporting here falls through with no
    // effect.
    switch (buttonView.getId()) {
      case R.id.switch_receive_msg:
        DeviceIdStore.setReceivePushService(isChecked);
        break;
    }
  }

  private void clearCache() {
    File cacheDir = new File(getApplicationContext().getCacheDir(), "picasso-cache");
    // The label is blanked only when the directory existed, but the location table is emptied and
    // the success toast shown in every case.
    if (cacheDir.exists()) {
      FileUtils.deleteDirectory(cacheDir);
      tvCache.setText("");
    }
    AppContext.getDaoSession().getLocationDao().deleteAll();
    UiHelper.showToast(getString(R.string.clear_success));
  }

  @OnClick({R.id.layout_setting_clear_cache, R.id.setting_normal_problem, R.id.setting_new_info,
      R.id.layout_setting_check_update, R.id.setting_support_us, R.id.setting_share_friend,
      R.id.setting_about_us})
  void onClickListener(View v) {
    switch (v.getId()) {
      case R.id.layout_setting_check_update:
        // A visible icon means an update is already known, so the dialog opens without a request;
        // otherwise a new check runs, and whether it prompts depends on the label test in
        // checkUpdate.
        if (newVersion.getVisibility() == View.VISIBLE) {
          UpdateChecker.getInstance().showUpdateDialog(SettingActivity.this);
        } else {
          checkUpdate();
        }
        break;
      case R.id.setting_share_friend:
        share();
        break;
      case R.id.setting_new_info:
        startActivity(new Intent(this, StartGuideActivity.class));
        break;
      case R.id.setting_normal_problem:
        Router.openCommonWeb("https://faq.example/static/qa.html");
        break;
      case R.id.setting_support_us:
        BrowserLauncher.openMarket(this, getPackageName());
        break;
      case R.id.setting_about_us:
        startActivity(new Intent(this, AboutActivity.class));
        break;
      case R.id.layout_setting_clear_cache:
        // Built lazily; its positive button runs clearCache on the main thread and the negative
        // one only dismisses.
        if (clearCacheDialog == null) {
          clearCacheDialog = new AlertDialog.Builder(this)
              .setMessage("")
              .setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  clearCache();
                }
              })
              .setNegativeButton("", null)
              .create();
        }
        clearCacheDialog.show();
        break;
    }
  }

  private void share() {
    // Initialised before each share; the link, with share_logo as its thumbnail, is offered on the
    // four listed platforms.
    ShareHelper.init();
    UMWeb web = new UMWeb("http://home.example");
    web.setTitle("");//标题
    web.setThumb(new UMImage(this, R.drawable.share_logo));//缩略图
    web.setDescription("");//描述
    ShareHelper.share(this, web, null, SHARE_MEDIA.WEIXIN_CIRCLE,
        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
  }
}
