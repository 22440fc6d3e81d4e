/*
 * Copies the brandId and brandCode string extras from the activity's intent into its
 * package-visible fields when ARouter inject is called on it; a missing extra sets the field to
 * null.
 */
package com.prilalio.daojia;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DaoJiaBusinessActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DaoJiaBusinessActivity substitute = (DaoJiaBusinessActivity)target;
    substitute.brandId = substitute.getIntent().getStringExtra("brandId");
    substitute.brandCode = substitute.getIntent().getStringExtra("brandCode");
  }
}
