/*
 * Maps the zhuanche group to its class; the router uses this key, not the root's name, to locate
 * those routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$usecar implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("zhuanche", ARouter$$Group$$zhuanche.class);
  }
}
