/*
 * Copies the route's intent extras into a ServiceDetailActivity's autowired fields when inject is
 * called with that activity. Any other target type fails the cast.
 */
package com.prilalio.daojia;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class ServiceDetailActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    ServiceDetailActivity substitute = (ServiceDetailActivity)target;
    substitute.serviceId = substitute.getIntent().getStringExtra("serviceId");
    substitute.industryCode = substitute.getIntent().getStringExtra("industryCode");
    // The field's current value is the fallback, so isCanService keeps its existing value when the
    // extra is absent.
    substitute.isCanService = substitute.getIntent().getBooleanExtra("isCanService", substitute.isCanService);
  }
}
