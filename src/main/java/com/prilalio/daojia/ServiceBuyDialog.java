/*
 * Bottom dialog for choosing a specification of a service described by a JSON object. The
 * constructor reads optional fields (thumbnail, unit name, price or price range, status
 * description) and fills a grid from "specificationsList". Tapping a spec updates the
 * selected-spec label, the per-unit price and the struck-through original price, then notifies the
 * spec listener. The buy button runs the caller's listener and is disabled when a status
 * description is present.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.listener.OnItemDataListener;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.GsonUtils;

import com.prilalio.daojia.model.SpecsModel;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择服务
 */
class ServiceBuyDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {

    private BaseListAdapter<SpecsModel> specAdapter;
    private GridView mGridView;
    private TextView tvSelectedSpec, tvPrice, tvOriginalPrice;
    /**
     * Stays empty unless the JSON supplies unitName. It is used as the per-unit suffix once a spec
     * is chosen.
     */
    private String unitName = "";
    /**
     * -1 means no spec chosen yet, so the first tap on any position passes the change check in
     * onItemClick.
     */
    private int selectedPosition = -1;
    private OnItemDataListener selectionListener;

    ServiceBuyDialog(Context context, JsonObject serviceDetail, View.OnClickListener buyListener) {
        super(context, R.style.Dialog_Bottom);
        setContentView(R.layout.dialog_choice_service_spec);
        setCanceledOnTouchOutside(true);

        if (serviceDetail.has("serviceThumbnailImg")) {
            ImageView ivServiceThumbnail = (ImageView) findViewById(R.id.iv_product_icon);
            String serviceThumbnailImg = serviceDetail.get("serviceThumbnailImg").getAsString();
            ImageLoaderUtils.loadImage(context, serviceThumbnailImg, ivServiceThumbnail);
        }

        if (serviceDetail.has("unitName")) {
            unitName = serviceDetail.get("unitName").getAsString();
        }

        tvPrice = (TextView) findViewById(R.id.tv_price);
        if (serviceDetail.has("sellPrice")) {
            float sellPrice = serviceDetail.get("sellPrice").getAsFloat();
            float maxSellPrice = 0;
            if (serviceDetail.has("maxSellPrice")) {
                maxSellPrice = serviceDetail.get("maxSellPrice").getAsFloat();
            }

            // A positive maxSellPrice shows "sellPrice ~ maxSellPrice". A missing or zero max
            // shows the single sellPrice.
            if (maxSellPrice > 0) {
                tvPrice.setText(String.format("价格：%1$s ~ %2$s", FormatUtils.trimFloatZeros(sellPrice), FormatUtils.trimFloatZeros(maxSellPrice)));
            } else {
                tvPrice.setText("价格：" + FormatUtils.trimFloatZeros(sellPrice));
            }
        }

        tvOriginalPrice = (TextView) findViewById(R.id.tv_original_price);
        // setPaintFlags replaces all paint flags with exactly anti-aliasing plus strike-through.
        tvOriginalPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        tvSelectedSpec = (TextView) findViewById(R.id.tv_choice_spec);
        mGridView = (GridView) findViewById(R.id.gv_choice_spec);
        List<SpecsModel> specifications = GsonUtils.fromJsonElementWithType(serviceDetail.get("specificationsList"), new TypeToken<ArrayList<SpecsModel>>() {
        }.getType());
        specAdapter = new BaseListAdapter<SpecsModel>(context, R.layout.item_daojia_service_time, specifications) {
            @Override
            protected void bindView(ItemViewHolder holder, SpecsModel data, int position) {
                holder.findTextView(R.id.tv_show_text).setText(data.commodityName);
            }
        };
        mGridView.setAdapter(specAdapter);
        mGridView.setOnItemClickListener(this);

        AppCompatButton buyButton = (AppCompatButton) findViewById(R.id.btn_buy);
        // Any non-empty statusDescription disables buying. The click listener is still attached
        // but a disabled button does not deliver clicks.
        if (serviceDetail.has("statusDescription") && !TextUtils.isEmpty(serviceDetail.get("statusDescription").getAsString())) {
            buyButton.setEnabled(false);
        }

        buyButton.setOnClickListener(buyListener);
        findViewById(R.id.iv_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the already selected spec does nothing, so the listener is not notified twice
        // for the same choice.
        if (selectedPosition != position) {
            selectedPosition = position;
            mGridView.setItemChecked(position, true);
            SpecsModel item = specAdapter.getItem(position);
            tvSelectedSpec.setText(String.format("已选：%1$s", item.commodityName));
            // Replaces the price or range set in the constructor with this spec's price per
            // unitName.
            tvPrice.setText(String.format("价格：%1$s/%2$s", FormatUtils.formatYuan(item.sellPrice), unitName));
            // An originalPrice of zero or less clears the struck-through text rather than showing
            // a zero price.
            if (item.originalPrice > 0) {
                tvOriginalPrice.setText(FormatUtils.formatYuan(item.originalPrice));
            } else {
                tvOriginalPrice.setText("");
            }
            if (selectionListener != null) {
                selectionListener.onItemData(position, item);
            }
        }
    }

    public void setOnSpecChangedListener(OnItemDataListener itemDataListener) {
        selectionListener = itemDataListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }
}
