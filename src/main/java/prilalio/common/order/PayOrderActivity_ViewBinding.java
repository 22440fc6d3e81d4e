/*
 * Fills the seven view fields of PayOrderActivity by resource id from a source view, using Butter
 * Knife's findRequired helpers, which throw if a view is missing or has the wrong type. unbind
 * sets those fields back to null and drops the target, so a second call throws.
 */
package prilalio.common.order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.common.R;

public class PayOrderActivity_ViewBinding implements Unbinder {
    private PayOrderActivity target;

    public PayOrderActivity_ViewBinding(PayOrderActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.mSwipeRefresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.tvPayTime = Utils.findRequiredViewAsType(source, R.id.tv_pay_time, "field 'tvPayTime'", TextView.class);
        target.layoutBalance = Utils.findRequiredView(source, R.id.layout_balance, "field 'layoutBalance'");
        target.cbBalance = Utils.findRequiredViewAsType(source, R.id.cb_balance_checked, "field 'cbBalance'", AppCompatCheckBox.class);
        target.tvBalance = Utils.findRequiredViewAsType(source, R.id.tv_balance, "field 'tvBalance'", TextView.class);
        target.lvPayMethod = Utils.findRequiredViewAsType(source, R.id.lv_pay_method, "field 'lvPayMethod'", ListView.class);
    }

    @Override
    public void unbind() {
        PayOrderActivity target = this.target;
        // target is null only after a previous unbind, so a double unbind fails loudly instead of
        // doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.mSwipeRefresh = null;
        target.tvPayTime = null;
        target.layoutBalance = null;
        target.cbBalance = null;
        target.tvBalance = null;
        target.lvPayMethod = null;
    }
}
