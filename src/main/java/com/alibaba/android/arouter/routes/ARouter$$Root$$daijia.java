package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the daijia module, registering one group under the same name.
 */
public class ARouter$$Root$$daijia implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // The group key matches the module name here.
    routes.put("daijia", ARouter$$Group$$daijia.class);
  }
}
