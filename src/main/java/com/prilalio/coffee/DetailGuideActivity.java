/*
 * Shows a two-step full-screen guide. The first page's icon slides 180 px right and back without
 * end; a tap swaps the container's content for a second page whose icon bobs 150 px down and up,
 * and a second tap closes the screen. animatedGuideIcon also marks the step: null means the first
 * page is showing. The dismiss call runs on every creation, before any tap.
 */
package com.prilalio.coffee;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import prilalio.common.util.DeviceIdStore;

public class DetailGuideActivity extends Activity {
  private View middleGuideIcon;
  private View animatedGuideIcon;
  private LinearLayout guideContainer;

  @Override protected void onCreate(Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_detail_guide);
    // The listener reads guideContainer, which is assigned below; no click can arrive before
    // onCreate returns.
    findViewById(R.id.main_content).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (animatedGuideIcon == null) {
          // Inflated against the container for layout params but not attached, since the container
          // is cleared and the view is added explicitly.
          View dialog = getLayoutInflater().inflate(R.layout.layout_detail_guide_2, guideContainer, false);
          guideContainer.removeAllViews();
          guideContainer.addView(dialog);
          animatedGuideIcon = dialog.findViewById(R.id.iv_guide_middle_2);
          // Absolute pixel offsets: x stays 0 while y goes from 0 to 150, each leg 1500 ms,
          // reversing forever.
          TranslateAnimation animation = new TranslateAnimation(0f, 0f, 0f, 150f);
          animation.setRepeatMode(Animation.REVERSE);
          animation.setRepeatCount(Animation.INFINITE);
          animation.setInterpolator(new AccelerateDecelerateInterpolator());
          animation.setDuration(1500L);
          animatedGuideIcon.startAnimation(animation);
        } else {
          finish();
        }
      }
    });

    guideContainer = (LinearLayout) findViewById(R.id.main_content);
    middleGuideIcon = findViewById(R.id.iv_guide_middle);

    TranslateAnimation animation = new TranslateAnimation(0f, 180f, 0f, 0f);
    animation.setRepeatMode(Animation.REVERSE);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setInterpolator(new AccelerateDecelerateInterpolator());
    animation.setDuration(1500L);

    middleGuideIcon.startAnimation(animation);
    DeviceIdStore.dismissCoffeeGuide();
  }

  @Override protected void onDestroy() {
    // Both repeating animations are stopped; the second exists only if the user reached page two.
    middleGuideIcon.clearAnimation();
    if (animatedGuideIcon != null) {
      animatedGuideIcon.clearAnimation();
    }
    super.onDestroy();
  }
}
