/* Stand-in for the Baidu Map SDK: an indoor place search result (never searched for by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
