/*
 * Shows a receiver's address in a vertical block inflated from a layout: name, salutation and
 * phone on one line, an optional tag, and the full address below. setAddress fills those views;
 * showNoAddress clears the held address and shows an add-address view from a ViewStub. A debounced
 * click on the whole block opens the address page with whatever address is held.
 */
package prilalio.common.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import prilalio.common.model.Address;
import prilalio.common.support.Router;

import butterknife.BindView;
import butterknife.internal.DebouncingOnClickListener;

import com.prilalio.common.R;
import com.prilalio.common.R2;

/**
 * 收货地址布局View
 */
public class ReceiveAddressLayout extends LinearLayout {

  @BindView(R2.id.tv_receiver_info) TextView tvReceiverInfo;
  @BindView(R2.id.tv_address_tag) TextView tvAddressTag;
  @BindView(R2.id.tv_receiver_address_info) TextView tvReceiverAddress;
  private Address address;
  /**
   * Null until showNoAddress first finds the stub. An inflated ViewStub leaves the hierarchy, so
   * this reference is what marks that the add-address views exist.
   */
  private ViewStub mViewStub;

  public ReceiveAddressLayout(Context context) {
    this(context, null);
  }

  public ReceiveAddressLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ReceiveAddressLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    setOrientation(LinearLayout.VERTICAL);

    LayoutInflater.from(context).inflate(R.layout.view_receive_address, this, true);

    tvReceiverInfo = (TextView) findViewById(R.id.tv_receiver_info);
    tvAddressTag = (TextView) findViewById(R.id.tv_address_tag);
    tvReceiverAddress = (TextView) findViewById(R.id.tv_receiver_address_info);

    // Opens the address page with the current address, which is null after showNoAddress. The
    // context must be an Activity or the cast fails on click.
    setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        Router.openAddressPage((Activity) context,address);
      }
    });
  }

  public Address getAddress() {
    return address;
  }

  public void setAddress(Address addr) {
    this.address = addr;

    // A non-null stub means showNoAddress ran before, so its add-address title is hidden. addr
    // must be non-null.
    if (mViewStub != null) {
      findViewById(R.id.tv_add_title).setVisibility(View.GONE);
    }

    // Names whose trimmed length exceeds 5 are cut to their first 5 characters, spaces included: "
    // Alexander" becomes "  Ale". Gender 1 picks the first label, any other value the second, and
    // four spaces separate the parts.
    tvReceiverInfo.setText(String.format("%1$s    %2$s    %3$s",
        TextUtils.getTrimmedLength(addr.name) > 5 ? addr.name.substring(0, 5) : addr.name,
        addr.gender == 1 ? "女士" : "先生", addr.phone));

    if (TextUtils.isEmpty(addr.tag)) {
      tvAddressTag.setVisibility(GONE);
    } else {
      tvAddressTag.setVisibility(VISIBLE);
      tvAddressTag.setText(addr.tag);
    }

    // The province is left out when null or equal to the city, so province and city both X print X
    // once; a null county prints nothing, and the detail and house number go on a second line.
    tvReceiverAddress.setText(
        String.format("%1$s%2$s%3$s   %4$s\n%5$s%6$s",
            addr.province == null || TextUtils.equals(addr.province, addr.city) ? ""
                : addr.province, addr.city, addr.county == null ? "" : addr.county,
            addr.address, addr.detail, addr.houseNum));
  }

  /**
   * 显示添加地址
   */
  public void showNoAddress() {
    this.address = null;
    if (mViewStub == null) {
      mViewStub = (ViewStub) findViewById(R.id.mViewStub);
      if (mViewStub != null) {
        mViewStub.inflate();
      }
    } else {
      findViewById(R.id.tv_add_title).setVisibility(View.VISIBLE);
    }
  }

  public void showEmptyAddress() {
    showNoAddress();
  }

  public void showAddressError() {
    showNoAddress();
  }

  /**
   * Only the tag view's enabled state is set and read back; the block's own flag is untouched, so
   * clicks still open the address page.
   */
  @Override public void setEnabled(boolean enabled) {
    tvAddressTag.setEnabled(enabled);
  }

  @Override public boolean isEnabled() {
    return tvAddressTag.isEnabled();
  }

  @Override protected Parcelable onSaveInstanceState() {
    return super.onSaveInstanceState();
  }

  @Override protected void onRestoreInstanceState(Parcelable state) {
    super.onRestoreInstanceState(state);
  }
}
