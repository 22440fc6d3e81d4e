package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the hotel module; its group key is "jiudian", not "hotel".
 */
public class ARouter$$Root$$hotel implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // Lookups go by group key, so routes in this module use "jiudian".
    routes.put("jiudian", ARouter$$Group$$jiudian.class);
  }
}
