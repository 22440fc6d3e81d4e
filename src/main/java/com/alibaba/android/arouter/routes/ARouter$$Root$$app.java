/*
 * Maps two route group names to their group classes; the router stores only these class references
 * and loads a group's routes when that group is first needed.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$app implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Each key must match the group name of the routes in the mapped class, or navigation to those
    // paths finds no group.
    routes.put("balance", ARouter$$Group$$balance.class);
    routes.put("user", ARouter$$Group$$user.class);
  }
}
