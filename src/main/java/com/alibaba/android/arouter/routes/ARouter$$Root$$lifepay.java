package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the lifepay module; its group key is "shenghuojiaofei", not "lifepay".
 */
public class ARouter$$Root$$lifepay implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // Lookups go by group key, so routes in this module use "shenghuojiaofei".
    routes.put("shenghuojiaofei", ARouter$$Group$$shenghuojiaofei.class);
  }
}
