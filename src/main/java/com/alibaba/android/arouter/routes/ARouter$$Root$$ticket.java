package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the ticket module; it registers two groups, neither named "ticket".
 */
public class ARouter$$Root$$ticket implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // Each group keeps its own loader class, so the two groups load separately.
    routes.put("huoche", ARouter$$Group$$huoche.class);
    routes.put("jipiao", ARouter$$Group$$jipiao.class);
  }
}
