/*
 * Shows the locally stored push messages as a list, newest first, and lets the user open or delete
 * them. initView builds the adapter, fetches the Message DAO and then calls loadMessages.
 * loadMessages queries the database on an IO thread and fills the adapter on the main thread.
 * Tapping a row marks it read in both the adapter and the database, then either hands the message
 * to MessageDetailActivity through a sticky EventBus event or routes straight from its JSON extra.
 * Long-pressing a row asks before deleting it from both places.
 */
package com.ralrovio.android.prilalio.life.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.OnItemClickListener;
import prilalio.common.support.Router;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.GsonUtils;
import prilalio.common.util.ListUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.log.ErrorLogger;
import com.prilalio.greendao.Message;
import com.prilalio.greendao.MessageDao;
import android.support.v7.widget.DividerItemDecoration;
import prilalio.common.widget.recycler.SuperRecyclerView;

import butterknife.BindView;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.model.PushNotification;

import rx.Single;
import rx.SingleSubscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MessageActivity extends BaseActivity implements OnItemClickListener {

    @BindView(R.id.mSuperRecyclerView)
    SuperRecyclerView mSuperRecyclerView;
    /**
     * Set in initView before loadMessages runs; the query, the delete in confirmDelete and the
     * read-flag update in onItemClick all go through it.
     */
    private MessageDao messageDao;
    private RecyclerAdapterBase<Message> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_recycler_view;
    }

    @Override
    protected void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        mSuperRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuperRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // All stored messages arrive in one query, so there is no paging.
        mSuperRecyclerView.setLoadMoreEnabled(false);
        // Resolved once here and captured by the adapter below, so binding a row does no resource
        // lookups.
        final int readColor = ContextCompat.getColor(this, R.color.a1_gray);
        final int unReadColor = ContextCompat.getColor(this, R.color.a1_black);

        adapter = new RecyclerAdapterBase<Message>(this, R.layout.item_push_message) {
            @Override
            protected void bindItem(ItemHolder holder, final Message message, int position) {
                TextView tvMessageTitle = holder.getTextView(R.id.tv_message_title);
                // A null or empty type shows the message's own title and the generic icon. Types
                // "1", "2" and "3" each get a fixed title and icon, and any other type falls back
                // to the generic case.
                if (TextUtils.isEmpty(message.getType())) {
                    tvMessageTitle.setText(message.getTitle());
                    holder.getImageView(R.id.iv_msg).setImageResource(R.mipmap.icon_message);
                } else {
                    if ("1".equals(message.getType())) {
                        tvMessageTitle.setText("订单消息");
                        holder.getImageView(R.id.iv_msg).setImageResource(R.mipmap.ic_nv_order_on);
                    } else if ("2".equals(message.getType())) {
                        tvMessageTitle.setText("觅生活");
                        holder.getImageView(R.id.iv_msg).setImageResource(R.mipmap.ic_nv_all_on);
                    } else if ("3".equals(message.getType())) {
                        tvMessageTitle.setText("我的小觅");
                        holder.getImageView(R.id.iv_msg).setImageResource(R.mipmap.ic_nv_my_on);
                    } else {
                        tvMessageTitle.setText(message.getTitle());
                        holder.getImageView(R.id.iv_msg).setImageResource(R.mipmap.icon_message);
                    }
                }
                holder.getTextView(R.id.tv_message_content).setText(message.getAlert());
                holder.getTextView(R.id.tv_message_date).setText(DateUtils2.format(message.getCreateAt(), "MM月dd日"));

                // An unread message shows the tag view and the darker title colour; INVISIBLE
                // rather than GONE keeps the row layout the same either way.
                if (message.getRead()) {
                    holder.getView(R.id.view_message_tag).setVisibility(View.INVISIBLE);
                    tvMessageTitle.setTextColor(readColor);
                } else {
                    holder.getView(R.id.view_message_tag).setVisibility(View.VISIBLE);
                    tvMessageTitle.setTextColor(unReadColor);
                }
                // Set on every bind because holders are reused, so the listener always refers to
                // the message currently shown; returning false leaves the long click unconsumed.
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDelete(message);
                        return false;
                    }
                });
            }
        };

        mSuperRecyclerView.setAdapter(adapter);

        adapter.setItemClickListener(this);
        messageDao = AppContext.getDaoSession().getMessageDao();

        loadMessages();

    }

    /**
     * Deletes from the database first and then from the adapter; the negative button only closes
     * the dialog.
     */
    private void confirmDelete(final Message message) {
        new AlertDialog.Builder(this).setMessage("是否删除该条消息")
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        messageDao.delete(message);
                        adapter.remove(message);
                    }
                }).setNegativeButton(R.string.no, null).show();
    }

    private void loadMessages() {
        // The query runs on Schedulers.io() and the result is delivered on the main thread, where
        // the adapter may be touched; the subscription is handed to addSubscription.
        addSubscription(Single.create(new Single.OnSubscribe<List<Message>>() {
            @Override
            public void call(final SingleSubscriber<? super List<Message>> subscriber) {
                // Skips the query when the subscriber has already unsubscribed before this runs.
                if (subscriber.isUnsubscribed()) {
                    return;
                }
                // Ordered by Id descending, so the most recently inserted message comes first.
                List<Message> messages = messageDao.queryBuilder().orderDesc(MessageDao.Properties.Id).list();
                subscriber.onSuccess(messages);
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleSubscriber<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        showMessages(messages);
                    }

                    public void showMessages(List<Message> messages) {
                        // An empty result shows the empty-state text instead of rows. Otherwise
                        // the rows are appended to whatever the adapter holds, and loadMessages is
                        // called only from initView.
                        if (ListUtils.isEmpty(messages)) {
                            mSuperRecyclerView.showEmpty(0, "暂无消息");
                        } else {
                            adapter.addAll(messages);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a query failure the recycler view is reset and the error
                        // is logged; the user is not shown a message.
                        mSuperRecyclerView.reset();
                        ErrorLogger.log(e, e.getMessage());
                    }
                }));
    }

    @Override
    public void onItemClick(View v, int position) {
        // ignore rapid repeated clicks
        if (DisplayUtils.isFastClick()) {
            return;
        }

        Message item = adapter.getItem(position);
        // Only an unread message is changed: the flag is set, the row is rebound, the row is
        // saved, and the string event message_read is posted.
        if (!item.getRead()) {
            item.setRead(true);
            adapter.notifyItem(position);
            messageDao.update(item);
            EventBus.getDefault().post("message_read");
        }
        // Type "1" goes to MessageDetailActivity, and the Message is posted sticky so it is still
        // waiting when that activity registers in onStart. Other types parse the JSON extra and
        // route only when it parses and names an order type, package name or URL; otherwise the
        // tap just marks the message read.
        if (TextUtils.equals("1", item.getType())) {
            EventBus.getDefault().postSticky(item);
            startActivity(new Intent(this, MessageDetailActivity.class));
        } else {
            PushNotification pushNotification = GsonUtils.fromJson(item.getExtra(), PushNotification.class);
            if (pushNotification != null && (!TextUtils.isEmpty(pushNotification.orderType) || !TextUtils.isEmpty(pushNotification.packageName) || !TextUtils.isEmpty(pushNotification.url))) {
                Router.openOrderOrService(pushNotification.orderId, pushNotification.orderType, pushNotification.packageName, pushNotification.code, pushNotification.url);
            }
        }


    }
}
