/*
 * Shows the current user's fuel cards of the type given in the "fuel_card_type" extra, and marks
 * as checked the card passed in the "fuel_card" extra. Tapping a card returns it in "fuel_card"
 * and closes the screen. A long press offers deletion, and the edit or add actions open
 * EditFuelCardActivity; its OK result is passed straight back to the caller. loadCards fetches the
 * list through FuelRechargeApi and handles the result on the main thread. deleteCard updates the
 * list and the returned selection.
 */
package com.prilalio.recharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.api.ApiClient;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.util.ListUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilalio.recharge.api.FuelRechargeApi;
import com.prilalio.recharge.model.FuelCard;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 * 我的油卡
 *         <p/>
 *         Intent
 *         1）传入“fuel_card_type”
 *         2）选中后返回Extra “fuel_card”
 */
public class MyFuelCardActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.mSwipeRefresh) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.mSuperRecyclerView) SuperRecyclerView mSuperRecyclerView;

    /**
     * Holds the fetched cards; loadCards appends to it and never clears it.
     */
    private RecyclerAdapterBase<FuelCard> cardAdapter;
    private FuelRechargeApi cardService;
    private String cardType;
    /**
     * Card drawn as checked, matched by id; it is replaced after a deletion.
     */
    private FuelCard selectedCard;

    @Override
    protected int getLayoutId() {
        return R.layout.act_common_add;
    }

    @Override
    protected void initView() {
        setSupportActionBar((Toolbar) ButterKnife.findById(this, R.id.toolbar));
        mSwipeRefresh.setBackgroundResource(R.drawable.background_white);
        mSwipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        mSwipeRefresh.setOnRefreshListener(this);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mSuperRecyclerView.setLoadMoreEnabled(false);

        TextView tvAdd = ButterKnife.findById(this, R.id.tv_add_something);
        tvAdd.setText("");

        cardType = getIntent().getStringExtra("fuel_card_type");
        selectedCard = getIntent().getParcelableExtra("fuel_card");

        cardAdapter = new RecyclerAdapterBase<FuelCard>(this, R.layout.item_chose_fuelcard) {
            @Override
            protected void bindItem(ItemHolder holder, final FuelCard item, int position) {
                holder.getTextView(R.id.tv_name).setText(item.userName);
                holder.getTextView(R.id.tv_card_number).setText(item.cardId);

                ImageView ivCheckState = (ImageView) holder.getView(R.id.iv_check_state);
                // TextUtils.equals tolerates null ids; only the card with the matching id shows as
                // checked.
                if (selectedCard != null && TextUtils.equals(selectedCard.id, item.id)) {
                    ivCheckState.setSelected(true);
                } else {
                    ivCheckState.setSelected(false);
                }
                // Returning true consumes the long press, so the tap handler does not also return
                // the card.
                holder.getView(R.id.layout_chose).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new AlertDialog.Builder(MyFuelCardActivity.this).setTitle("").setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCard(item);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
                        return true;
                    }
                });
                holder.getView(R.id.layout_chose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chosen card goes back in the same intent that started this screen,
                        // under "fuel_card".
                        setResult(RESULT_OK, getIntent().putExtra("fuel_card", item));
                        finish();
                    }
                });
                holder.getView(R.id.layout_edit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyFuelCardActivity.this, EditFuelCardActivity.class);
                        intent.putExtra("fuel_card", item);
                        // Editing uses the same request code as adding, so onActivityResult treats
                        // both the same way.
                        MyFuelCardActivity.this.startActivityForResult(intent, 18);
                    }
                });
            }
        };
        mSuperRecyclerView.setAdapter(cardAdapter);
        cardService = ApiClient.of().createService(FuelRechargeApi.class);
        loadCards();
    }

    private void loadCards() {
        // The refresh indicator is stopped in both onCompleted and onError.
        UiHelper.setRefreshingDelayed(mSwipeRefresh, true);
        String id = BaseApplication.getCurrentUser().getId();
        addSubscription(cardService
                .getFuelCards(cardType, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result<List<FuelCard>>>() {
                    @Override
                    public void onCompleted() {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
                        UiHelper.showToast("");
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result<List<FuelCard>> result) {
                        // An empty list shows the empty message and disables pull-to-refresh;
                        // otherwise the cards are appended.
                        if (ListUtils.isEmpty(result.data)) {
                            mSuperRecyclerView.showEmpty(0, "您还没有添加加油卡~");
                            mSwipeRefresh.setEnabled(false);
                        } else {
                            cardAdapter.addAll(result.data);
                        }
                    }
                }));
    }

    private void deleteCard(final FuelCard item) {
        showProgressDialog("");
        addSubscription(cardService
                .deleteFuelCard(item.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Result>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgressDialog();
                        UiHelper.showToast(e.getMessage());
                        ErrorLogger.log(e, e.getMessage());
                    }

                    @Override
                    public void onNext(Result result) {
                        // Code 0 means the delete succeeded. If cards remain and the deleted card
                        // was the selected one, or nothing was selected, the first remaining card
                        // becomes selected and is set as the result. The caller then still gets a
                        // valid card if the user backs out. Once the last card is gone, the result
                        // code -2 is set.
                        if (result.code == 0) {
                            cardAdapter.remove(item);
                            if (cardAdapter.getItemCount() > 0) {
                                if (selectedCard == null || TextUtils.equals(selectedCard.id, item.id)) {
                                    selectedCard = cardAdapter.getItem(0);
                                    cardAdapter.notifyDataSetChanged();
                                    setResult(RESULT_OK, getIntent().putExtra("fuel_card", selectedCard));
                                }
                            } else {
                                mSuperRecyclerView.showEmpty(0, "您还没有添加加油卡~");
                                mSwipeRefresh.setEnabled(false);
                                setResult(-2);
                            }
                            // Redraws so the checked marker follows the new selection.
                            cardAdapter.notifyDataSetChanged();
                        } else {
                            UiHelper.showToast(result.message);
                        }
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // A reload happens only when the list is empty, because loadCards appends and reloading a
        // filled list would duplicate the cards.
        if (cardAdapter.isEmpty()) {
            loadCards();
        } else {
            UiHelper.setRefreshingDelayed(mSwipeRefresh, false);
        }
    }

    @OnClick
    void addNewCard() {
        Intent intent = new Intent(this, EditFuelCardActivity.class);
        intent.putExtra("fuel_card_type", cardType);
        startActivityForResult(intent, 18);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 18 covers both add and edit. An OK result forwards the returned "fuel_card"
        // to this screen's caller and closes it, and relies on data being non-null.
        if (RESULT_OK == resultCode && (requestCode == 18 || requestCode == 19)) {
            setResult(RESULT_OK, getIntent().putExtra("fuel_card", (Parcelable) data.getParcelableExtra("fuel_card")));
            finish();
        }
    }

}
