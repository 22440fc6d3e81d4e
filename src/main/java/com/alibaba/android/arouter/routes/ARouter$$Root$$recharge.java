/*
 * Maps the chongzhi group name to its class; routing relies on this key rather than on the root's
 * own name.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$recharge implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("chongzhi", ARouter$$Group$$chongzhi.class);
  }
}
