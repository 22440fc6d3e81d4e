/*
 * Registers two route groups for the coffee module; each class is kept as a reference until a
 * route in its group is requested.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$coffee implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    routes.put("coffee", ARouter$$Group$$coffee.class);
    // A later put with the same key, from any root, replaces this class in the shared map.
    routes.put("voice", ARouter$$Group$$voice.class);
  }
}
