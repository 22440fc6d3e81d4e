/*
 * Shows a titled list at the bottom of the screen and reports the chosen entry once. The
 * constructor builds the list with a SingleChoiceAdapter and registers this dialog as the click
 * handler. onCreate stretches the window to full width at the bottom. A click notifies the
 * listener only when the selection changes, and every click closes the dialog.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.listener.OnItemChoiceListener;

public class SingleChoiceBottomDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {

    private SingleChoiceAdapter mAdapter;

    private OnItemChoiceListener mOnItemChoiceListener;

    /**
     * The datas array backs both the list rows and the item handed to the listener. The close
     * button is kept invisible, so it still takes up its space in the header.
     */
    public SingleChoiceBottomDialog(Context context, String title, String[] datas) {
        super(context, R.style.Dialog_Bottom);
        supportRequestWindowFeature(1);
        setContentView(R.layout.dialog_choice_item);
        mAdapter = new SingleChoiceAdapter(context, datas);
        findViewById(R.id.btn_close_dialog).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ListView listView = (ListView) findViewById(R.id.lv_dialog_item);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected sends no callback. The dialog still closes
        // either way.
        if (mAdapter.getCurrentSelected() != position) {
            mAdapter.setCurrentSelected(position);
            // With no listener set, the adapter still records the new selection, but no one is
            // told.
            if (mOnItemChoiceListener != null) {
                mOnItemChoiceListener.onChoice(position, mAdapter.getItem(position));
            }
        }
        dismiss();
    }

    /**
     * Setting a listener replaces the previous one. Passing null stops notifications.
     */
    public void setOnItemChoiceListener(OnItemChoiceListener listener) {
        mOnItemChoiceListener = listener;
    }
}
