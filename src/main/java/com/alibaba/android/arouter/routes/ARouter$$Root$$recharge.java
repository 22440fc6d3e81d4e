package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the recharge module; its group key is "chongzhi", not "recharge".
 */
public class ARouter$$Root$$recharge implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // Lookups go by group key, so routes in this module use "chongzhi".
    routes.put("chongzhi", ARouter$$Group$$chongzhi.class);
  }
}
