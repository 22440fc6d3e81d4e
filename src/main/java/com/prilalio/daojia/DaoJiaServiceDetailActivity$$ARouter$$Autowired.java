/*
 * Copies the launch intent's extras into the detail activity's package-private fields when ARouter
 * injection runs. A missing extra leaves serviceId at 0, industryCode null and isCanService false,
 * because those are the defaults passed to the Intent getters.
 */
package com.prilalio.daojia;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DaoJiaServiceDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DaoJiaServiceDetailActivity substitute = (DaoJiaServiceDetailActivity)target;
    substitute.serviceId = substitute.getIntent().getIntExtra("serviceId", 0);
    substitute.industryCode = substitute.getIntent().getStringExtra("industryCode");
    substitute.isCanService = substitute.getIntent().getBooleanExtra("isCanService", false);
  }
}
