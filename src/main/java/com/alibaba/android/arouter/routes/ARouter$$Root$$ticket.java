/*
 * Registers two route groups, huoche and jipiao, each mapped to its own group class, so a request
 * for either group name finds the class that holds its routes.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$ticket implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("huoche", ARouter$$Group$$huoche.class);
    routes.put("jipiao", ARouter$$Group$$jipiao.class);
  }
}
