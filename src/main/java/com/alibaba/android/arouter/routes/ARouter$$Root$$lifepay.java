/*
 * Registers the shenghuojiaofei group class under its group name; the router uses that key, not
 * this root's name, when resolving routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$lifepay implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("shenghuojiaofei", ARouter$$Group$$shenghuojiaofei.class);
  }
}
