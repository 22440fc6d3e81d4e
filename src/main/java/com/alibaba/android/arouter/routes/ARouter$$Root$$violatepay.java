/*
 * Registers the weizhang route group class under its group name, so routes in that group can be
 * loaded on first request.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$violatepay implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("weizhang", ARouter$$Group$$weizhang.class);
  }
}
