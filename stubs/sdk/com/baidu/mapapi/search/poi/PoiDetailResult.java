/* Stand-in for the Baidu Map SDK: a place's details (never searched for by the app). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
