/*
 * Runs the launch screen: it loads the city list, settles the location permission, then either
 * shows a scheduled advertisement with a countdown or waits two seconds before moving on. The city
 * load and the permission flow each call showAdOrProceed. It acts only once locationGranted is
 * true, and the proceeding flag lets only the first such call through. Then goToNext or an ad
 * click starts the next activity and finishes this one. Back presses are swallowed, and onDestroy
 * cancels the timer and the city subscription.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.internal.cache.DiskLruCache;

import prilalio.common.location.LocationHelper;
import prilalio.common.model.City;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.api.ApiClient;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.PermissionUtils;
import prilalio.common.util.text.CharsetUtils;
import prilalio.common.util.log.ErrorLogger;

import com.squareup.picasso.Picasso;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.activity.StartGuideActivity;
import com.ralrovio.android.prilalio.life.model.Advertisement;
import com.ralrovio.android.prilalio.life.ui.main.home.MainActivity;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SplashActivity extends AppCompatActivity {
  private ImageView adImage;
  private CountDownTimer countDownTimer;
  /**
   * True once the permission question is settled: granted at start, rationale dialog cancelled, or
   * any answer to the request; showAdOrProceed waits for it.
   */
  private boolean locationGranted;
  /**
   * Set by the first effective showAdOrProceed call, so the city load and the permission answer
   * cannot both start the ad or the delayed move on.
   */
  private boolean proceeding;
  /**
   * Stays null unless a stored ad's time window contains the current time.
   */
  private Advertisement advertisement = null;
  private Subscription loadSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window flags are set before super.onCreate and setContentView; the translucent-navigation
    // flag exists only from KitKat, hence the version check.
    getWindow().setBackgroundDrawable(null);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.act_splash);
    adImage = (ImageView) findViewById(R.id.iv_ad);
    DisplayUtils.hideSystemUi(adImage);

    locationGranted = PermissionUtils.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION");
    loadSubscription = Observable.fromCallable(new Callable<String>() {
          @Override
          public String call() throws Exception {
            String cities = null;
            try {
              // Reads the cached city JSON on the io scheduler; any failure is printed and yields
              // null, which leads to a network fetch.
              DiskLruCache.Snapshot cache = AppContext.getDiskCache().get("");
              if (cache != null) {
                okio.BufferedSource bufferedSource = okio.Okio.buffer(cache.getSource(0));
                cities = bufferedSource.readString(CharsetUtils.getCharset("UTF-8"));
                bufferedSource.close();
                cache.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
            return cities;
          }
        })
        .subscribeOn(rx.schedulers.Schedulers.io())
        .flatMap(new Func1<String, Observable<Result<List<City>>>>() {
          @Override
          public Observable<Result<List<City>>> call(String s) {
            // Missing or empty cache text triggers the cities request; cached text emits null
            // instead, so the map returns null and saveCities is skipped on this launch.
            return TextUtils.isEmpty(s)
                ? ApiClient.getInstance().getCommonApi().getCities()
                : Observable.just(null);
          }
        })
        .map(new Func1<Result<List<City>>, List<City>>() {
          @Override
          public List<City> call(Result<List<City>> citiesResult) {
            List<City> temp = null;
            // Only a non-empty fetched list is written back to cache entry 0 as JSON and
            // committed; when no editor is returned the write is skipped, but the list is still
            // passed on.
            if (citiesResult != null && !ListUtils.isNullOrEmpty(citiesResult.data)) {
              temp = citiesResult.data;
              try {
                DiskLruCache.Editor editor = AppContext.getDiskCache().edit("");
                if (editor != null) {
                  okio.BufferedSink bufferedSink = okio.Okio.buffer(editor.newSink(0));
                  bufferedSink.writeUtf8(GsonUtils.toJson(citiesResult.data));
                  bufferedSink.flush();
                  bufferedSink.close();
                  editor.commit();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            return temp;
          }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Action1<List<City>>() {
          @Override
          public void call(List<City> cities) {
            // The list is stored only if the permission question was settled when the load
            // finished; either way the screen may proceed.
            if (cities != null && locationGranted) {
              LocationHelper.saveCities(cities);
            }
            showAdOrProceed();
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable e) {
            // A failed load does not block the launch; the screen proceeds and the error is
            // logged.
            showAdOrProceed();
            ErrorLogger.log(e, e.getMessage());
          }
        });

    //开启缓存位置
    if (locationGranted) {
      // Already granted: location starts now, and moving on is left to the city load.
      LocationHelper.getLocationClient().start();
    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
      // The user declined before, so a non-cancelable explanation comes first; confirming asks
      // again, while cancelling marks the question settled and proceeds.
      new AlertDialog.Builder(this)
          .setTitle(R.string.warm_tips)
          .setMessage("为了给您提供更好的服务,请允许示例应用获以下权限。")
          .setCancelable(false)
          .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ActivityCompat.requestPermissions(SplashActivity.this, new String[]{
                  "android.permission.ACCESS_FINE_LOCATION"}, 10011);
            }
          })
          .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              locationGranted = true;
              showAdOrProceed();
            }
          })
          .show();
    } else {
      // First request; the answer arrives in onRequestPermissionsResult with the same request code
      // 10011.
      ActivityCompat.requestPermissions(this, new String[]{
          "android.permission.ACCESS_FINE_LOCATION"}, 10011);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 10011) {
      // Location starts only when verifyPermissions accepts the results, but the launch continues
      // after any answer.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        LocationHelper.getLocationClient().start();
      }
      locationGranted = true;
      showAdOrProceed();
    }
  }

  private void showAdOrProceed() {
    // Does nothing until the permission question is settled, and nothing after the first call that
    // passes.
    if (!locationGranted || proceeding) return;
    proceeding = true;
    // Ads come from a stored JSON array; the first one with startTime <= now < endTime wins, so an
    // ad whose endTime equals now is skipped.
    String splashAdString = DeviceIdStore.getSplashAd();
    if (!TextUtils.isEmpty(splashAdString)) {
      List<Advertisement> advertisements = (List<Advertisement>) GsonUtils.fromJsonWithType(splashAdString, new TypeToken<ArrayList<Advertisement>>() {
      }.getType());
      if (!ListUtils.isNullOrEmpty(advertisements)) {
        long now = System.currentTimeMillis();
        for (Advertisement ad : advertisements) {
          if (now >= ad.startTime && now < ad.endTime) {
            advertisement = ad;
            break;
          }
        }
      }
    }

    if (advertisement == null) {
      // No current ad: goToNext runs after a two-second delay posted on the image view.
      adImage.postDelayed(new Runnable() {
        @Override
        public void run() {
          goToNext();
        }
      }, 2000);
    } else {
      // The image loads only for a network URL; otherwise the countdown still runs over the view's
      // existing content.
      if (ImageLoaderUtils.isNetworkUrl(advertisement.pic)) {
        Picasso.with(this)
            .load(advertisement.pic)
            .noPlaceholder()
            .into(adImage);
      }

      final TextView jumpText = (TextView) findViewById(R.id.tv_jump);
      // The ad is clickable only when it has a package name or a URL to pass on.
      if (!TextUtils.isEmpty(advertisement.packageName) || !TextUtils.isEmpty(advertisement.url)) {
        adImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Both listeners are removed and the timer cancelled, so neither the skip button nor
            // the countdown's onFinish can start a second activity.
            adImage.setOnClickListener(null);
            jumpText.setOnClickListener(null);

            if (countDownTimer != null) {
              countDownTimer.cancel();
              countDownTimer = null;
            }

            ArrayMap<String, String> map = new ArrayMap<>(1);
            map.put("title", advertisement.title);
            MobclickAgent.onEvent(AppContext.getInstance(), "count_splash_ad", map);

            // MainActivity gets the ad's url, package_name and channel extras directly, bypassing
            // goToNext.
            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            intent.putExtra("url", advertisement.url);
            intent.putExtra("package_name", advertisement.packageName);
            intent.putExtra("channel", advertisement.channel);
            startActivity(intent);
            finish();
          }
        });
      }
      // The duration is seconds times 1000 with one tick per second; onTick shows whole seconds
      // left by integer division, e.g. 4200 ms remaining shows 4.
      countDownTimer = new CountDownTimer((long) (advertisement.seconds * 1000), 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          jumpText.setText((millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
          goToNext();
        }
      }.start();
      jumpText.setVisibility(View.VISIBLE);

      // Skipping cancels the countdown first, so onFinish does not call goToNext a second time.
      jumpText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
          }
          adImage.setOnClickListener(null);
          jumpText.setOnClickListener(null);
          goToNext();
        }
      });
    }
  }

  private void goToNext() {
    // A true guide flag leads to StartGuideActivity, otherwise to MainActivity; this activity
    // finishes in both cases.
    if (DeviceIdStore.isGuide1Shown()) {
      startActivity(new Intent(this, StartGuideActivity.class));
    } else {
      startActivity(new Intent(this, MainActivity.class));
    }
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back returns true without the default handling, so it cannot close the launch screen; other
    // keys get the normal handling.
    return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Pairs with MobclickAgent.onPause below to mark when the screen is in the foreground.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  protected void onDestroy() {
    // Cancelling the timer keeps onFinish from starting the next screen after destruction, and
    // unsubscribing stops the city callbacks.
    if (countDownTimer != null) {
      countDownTimer.cancel();
      countDownTimer = null;
    }
    if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
      loadSubscription.unsubscribe();
      loadSubscription = null;
    }
    adImage = null;
    super.onDestroy();
  }
}
