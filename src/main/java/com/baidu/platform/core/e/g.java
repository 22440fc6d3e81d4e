/*
 * Each of the three share-URL requests builds a request-parameter object tagged with its
 * SearchType, wraps the option in a matching type, and passes both, plus the listener currently
 * held in b, to the inherited a(...) call, whose boolean result it returns. The listener in b is
 * written only between a.lock() and a.unlock(), so setting or clearing it is serialized with any
 * other code that takes the same lock.
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.search.share.LocationShareURLOption;
import com.baidu.mapapi.search.share.OnGetShareUrlResultListener;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;
import com.baidu.mapapi.search.share.RouteShareURLOption;
import com.baidu.platform.base.SearchType;

/**
 * 该类提供短串分享url的发起检索的方法
 */
public class g extends com.baidu.platform.base.a_2 implements a_2 {
	/**
	 * Null until a(listener) is called and after a() clears it; each request reads whatever value
	 * it holds at the moment of the call.
	 */
	OnGetShareUrlResultListener b = null;
	
	/**
	 * 清除结果监听接口
	 */
	@Override
	public void a(){
		a.lock();
		this.b = null;
		a.unlock();
	}
	
	/**
	 * 设置短串分享url获取结果监听接口
	 * @param listener  短串分享url获取结果监听接口
	 */
	@Override
	public void a(OnGetShareUrlResultListener listener) {
		a.lock();
		this.b = listener;
		a.unlock();
	}
	
	/**
	 * 位置短串分享url获取
	 * @param param 位置分享信息
	 * @return 是否调用成功
	 */
	@Override
	public boolean a(LocationShareURLOption param) {
		f requestParam = new f();
		requestParam.a(SearchType.LOCATION_SEARCH_SHARE);
		return a(new b_2(param), b,requestParam);
	}
	
	/**
	 * 短串分享，短串分享url获取
	 * @param param poi详情实例
	 * @return 是否调用成功
	 */
	@Override
	public boolean a(PoiDetailShareURLOption param){
		f requestParam = new f();
		requestParam.a(SearchType.POI_DETAIL_SHARE);
		return a(new c_2(param), b,requestParam);
	}

	/**
	 * 短串分享，短串分享路线规划url获取
	 * @param param 路线规划短串分享实例
	 * @return 是否调用成功
	 */
	@Override
	public boolean a(RouteShareURLOption param){
		d_2 requestParam = new d_2();
		requestParam.a(SearchType.ROUTE_PLAN_SHARE);
		return a(new e_2(param), b,requestParam);
	}
}
