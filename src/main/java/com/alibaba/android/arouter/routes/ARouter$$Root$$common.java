/*
 * Registers sixteen route groups into the shared root map, one entry per group name, so a single
 * call of loadInto makes all these groups known to the router. Only classes are stored here; each
 * group's own loadInto runs later, when a route in that group is first resolved.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

public class ARouter$$Root$$common implements IRouteRoot {
  @Override
  public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
    // Keys are group names matched against a route's group, so renaming a key without changing the
    // group's routes would break navigation.
    routes.put("address", ARouter$$Group$$address.class);
    routes.put("alert", ARouter$$Group$$alert.class);
    routes.put("blm", ARouter$$Group$$blm.class);
    routes.put("common", ARouter$$Group$$common.class);
    routes.put("image", ARouter$$Group$$image.class);
    routes.put("location", ARouter$$Group$$location.class);
    routes.put("main", ARouter$$Group$$main.class);
    routes.put("order", ARouter$$Group$$order.class);
    routes.put("passenger", ARouter$$Group$$passenger.class);
    routes.put("pay", ARouter$$Group$$pay.class);
    routes.put("price", ARouter$$Group$$price.class);
    routes.put("promotion", ARouter$$Group$$promotion.class);
    routes.put("remark", ARouter$$Group$$remark.class);
    routes.put("scan", ARouter$$Group$$scan.class);
    routes.put("set", ARouter$$Group$$set.class);
    // If another root also puts "single" or any key above, Map.put keeps whichever class was
    // written last.
    routes.put("single", ARouter$$Group$$single.class);
  }
}
