/*
 * Shows a screen sized like a dialog that lists the current user's addresses, fetched from
 * UserApi.getContacts, and returns the tapped address to its caller as the "receive_address"
 * extra. The address whose id matches CoffeeActivity.selectedAddress is drawn selected. The bottom
 * text button stays disabled until the fetch either succeeds or fails. It then reads as "add" or
 * "other address" and opens the edit or list route with request code 7, and onActivityResult
 * forwards that screen's address back out before finishing.
 */
package com.prilalio.coffee;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.api.UserApi;
import prilalio.common.app.BaseApplication;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.model.Address;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

@Route(path = "/coffee/address", extras = 1)
public class ChoseAddressActivity extends BaseActivity implements ItemClickListener {

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;

    @BindView(R.id.tv_add_address)
    TextView tvAddAddress;
    /**
     * Created in initView and filled once by showAddresses when the fetch returns a non-empty
     * list.
     */
    private RecyclerAdapterBase<Address> addressAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_chose_address;
    }

    @Override
    protected void initView() {

        // The window is shrunk to 80% of the screen width and 55% of its height; for example, a
        // 1080x1920 screen gives an 864x1056 window.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        //调整宽高
        int paddingWidth = (int) (DisplayUtils.getScreenWidth(ChoseAddressActivity.this) * 0.8);
        int paddingHeight = (int) (DisplayUtils.getScreenHeight(ChoseAddressActivity.this) * 0.55);
        params.width = paddingWidth;
        params.height = paddingHeight;

        window.setAttributes(params);

        //点击外部不可消失
        setFinishOnTouchOutside(false);
        // Kept disabled until showAddresses runs, so addAddressClick cannot fire before the fetch
        // has answered and the label has been chosen.
        tvAddAddress.setEnabled(false);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.setRefreshEnabled(false);


        addressAdapter = new RecyclerAdapterBase<Address>(this, R.layout.text_round) {
            @Override
            protected void bindItem(ItemHolder holder, Address item, int position) {
                TextView textView = holder.getView(android.R.id.text1);
                // Both branches set the selected state, because recycled holders would otherwise
                // keep the highlight from an earlier item.
                if (CoffeeActivity.selectedAddress != null && TextUtils.equals(CoffeeActivity.selectedAddress.id,item.id)){
                    textView.setSelected(true);//初始可以选择一个默认值
                }else {
                    textView.setSelected(false);
                }
                textView.setText(item.address);
            }
        };

        mSuperRecyclerView.setAdapter(addressAdapter);

        addressAdapter.setItemClickListener(this);

        //获取地址列表
        addSubscription(ApiClient.of().createService(UserApi.class).getContacts(BaseApplication.getCurrentUser().getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<List<Address>>>() {
                    @Override
                    public void call(Result<List<Address>> result) {
                        // result.data may be null or empty; showAddresses treats both cases as the
                        // empty state.
                        showAddresses(result.data);
                    }
                }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ErrorLogger.log(throwable, throwable.getMessage());
                // On failure the screen still falls through to the empty state, so the button is
                // enabled and the user can go and add an address.
                showAddresses(null);
            }
        }));
    }

    private void showAddresses(List<Address> data) {
        // Chooses the label from the fetched list alone; addAddressClick later picks its route
        // from selectedAddress instead.
        if (ListUtils.isEmpty(data)) {
            tvAddAddress.setText("添加地址");
            mSuperRecyclerView.showEmpty(R.mipmap.no_address_small,
                    "您还没有添加收货地址");
        } else {
            //显示地址
            tvAddAddress.setText("其他地址");
            addressAdapter.addAll(data);
        }
        // Reached on both success and failure, which ends the disabled period started in initView.
        tvAddAddress.setEnabled(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 7 matches the navigation calls in addAddressClick.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 7:
                    // The picked address is attached to the Intent that launched this screen and
                    // returned under the same key, so the caller reads one extra whichever path
                    // produced it.
                    Address addr = data.getParcelableExtra("receive_address");
                    if (addr != null) {
                        setResult(RESULT_OK, getIntent().putExtra("receive_address", addr));
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @OnClick
    void addAddressClick() {
        // With no address chosen yet the button opens the editor; otherwise it opens the full
        // address list. Both routes report back through request code 7.
        if (null == CoffeeActivity.selectedAddress) {
            // 跳去添加地址
            ARouter.getInstance().build("/address/edit")
                    .navigation(this, 7);
        } else {

            ARouter.getInstance().build("/address/list")
                    .navigation(this, 7);   // 点击其他地址 跳去地址列表

        }
    }


    @Override
    public void onItemClick(View view, int position) {
        Address addr = addressAdapter.getItem(position);
        // Tapping the address that is already selected finishes without calling setResult, so the
        // caller gets Android's default RESULT_CANCELED and keeps its current choice.
        if (CoffeeActivity.selectedAddress == null || !TextUtils.equals(CoffeeActivity.selectedAddress.id,addr.id)){
            setResult(RESULT_OK, getIntent().putExtra("receive_address", addr));
        }
        finish();
    }

    public static void launch(Activity context,int requestCode) {
        // Goes through the same "/coffee/address" route that is declared on this class;
        // requestCode is what the caller's onActivityResult will see.
        ARouter.getInstance().build("/coffee/address").navigation(context, requestCode);
    }
}
