package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.GroupLoader;
import com.alibaba.android.arouter.facade.template.RootLoader;

import java.util.Map;

/**
 * Root loader for the food module; its group key is "waimai", not "food".
 */
public class ARouter$$Root$$food implements RootLoader {
  @Override
  public void loadInto(Map<String, Class<? extends GroupLoader>> routes) {
    // Lookups go by group key, so routes in this module use "waimai".
    routes.put("waimai", ARouter$$Group$$waimai.class);
  }
}
