/*
 * Maps the shengxian group name to its group class; routes resolve through this key, not through
 * the root's own name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$fresh implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("shengxian", ARouter$$Group$$shengxian.class);
  }
}
