/* Stand-in for the Baidu Map SDK: a walking route plan result (never searched for by the app). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
