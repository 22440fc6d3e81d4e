/*
 * Assigns the three TextView fields of a ReceiveAddressLayout by id and type from a source view,
 * and clears them on unbind.
 */
package prilalio.common.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prilalio.common.R;

public class ReceiveAddressLayout_ViewBinding implements Unbinder {
  private ReceiveAddressLayout target;

  @UiThread public ReceiveAddressLayout_ViewBinding(ReceiveAddressLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or of another type, naming the quoted
    // field in its message.
    target.tvReceiverInfo =
        Utils.findRequiredViewAsType(source, R.id.tv_receiver_info, "field 'tvReceiverInfo'",
            TextView.class);
    target.tvAddressTag =
        Utils.findRequiredViewAsType(source, R.id.tv_address_tag, "field 'tvAddressTag'", TextView.class);
    target.tvReceiverAddress =
        Utils.findRequiredViewAsType(source, R.id.tv_receiver_address_info, "field 'tvReceiverAddress'",
            TextView.class);
  }

  @Override public void unbind() {
    ReceiveAddressLayout target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvReceiverInfo = null;
    target.tvAddressTag = null;
    target.tvReceiverAddress = null;
  }
}
