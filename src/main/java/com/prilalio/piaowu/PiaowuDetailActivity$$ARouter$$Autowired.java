/*
 * Copies the "supplier", "city_name" and "activity_code" string extras of the launching Intent
 * into the activity's channel, cityName and activityCode fields. These are the keys that
 * PiaowuFragment.onItemClick sets. The copy runs when initView calls ARouter.inject.
 */
package com.prilalio.piaowu;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PiaowuDetailActivity$$ARouter$$Autowired implements ISyringe {
  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PiaowuDetailActivity t = (PiaowuDetailActivity)target;
    t.channel = t.getIntent().getStringExtra("supplier");
    t.cityName = t.getIntent().getStringExtra("city_name");
    t.activityCode = t.getIntent().getStringExtra("activity_code");
  }

  private SerializationService serializationService;
}
