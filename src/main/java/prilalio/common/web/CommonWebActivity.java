package prilalio.common.web;

import prilalio.common.activity.WebViewActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

/**
 * Host of the plain web pages (agreements, help, about links) opened by Router.openCommonWeb.
 */
@Route(path = "/common/web")
public class CommonWebActivity extends WebViewActivity {
}
