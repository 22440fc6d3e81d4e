/*
 * Fills the activity's three view fields from the root view when constructed and nulls them on
 * unbind. Because the binding is generic over T, the same class also serves any subclass of the
 * activity. A missing id or a view of the wrong type makes construction throw an error naming the
 * field.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrovio.android.prilalio.life.R;

/**
 * Binds the finished or cancelled trip screen's toolbar, its content column and the order state.
 */
public class SpecialCarDriverActivity_ViewBinding<T extends SpecialCarDriverActivity> implements Unbinder {
	/**
	 * Holds the bound activity until unbind; a null value means the bindings were already cleared.
	 */
	protected T target;

	@UiThread
	public SpecialCarDriverActivity_ViewBinding(T target, View source) {
		this.target = target;

		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
		target.main_content = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", LinearLayout.class);
		target.tvOrderState = Utils.findRequiredViewAsType(source, R.id.tv_order_state, "field 'tvOrderState'", TextView.class);
	}

	@Override
	public void unbind() {
		T target = this.target;
		// A second unbind throws, since the first one has set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.toolbar = null;
		target.main_content = null;
		target.tvOrderState = null;
	}
}
