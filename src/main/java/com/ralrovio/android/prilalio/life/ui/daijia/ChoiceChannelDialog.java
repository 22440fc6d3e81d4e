/*
 * A dialog anchored to the bottom of the screen that lists the given strings with a single-choice
 * adapter and reports a newly chosen row to an optional listener. The constructor sets up the
 * content, the close button and the list right away. onCreate later sizes the window to full width
 * and content height. Every row tap closes the dialog.
 */
package com.ralrovio.android.prilalio.life.ui.daijia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.adapter.SingleChoiceAdapter;
import com.ralrovio.android.prilalio.life.listener.OnItemChoiceListener;

public class ChoiceChannelDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {

    private SingleChoiceAdapter mAdapter;
    /**
     * May stay null, in which case onItemClick only updates the selection.
     */
    private OnItemChoiceListener mOnItemChoiceListener;

    public ChoiceChannelDialog(Context context, String[] datas) {
        super(context, R.style.Dialog_Bottom);
        // Requesting no title must come before setContentView on the next line.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choice_item);

        findViewById(R.id.btn_close_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_dialog_item);
        mAdapter = new SingleChoiceAdapter(context, datas);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setBackgroundDrawableResource(R.drawable.background_white);
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.gravity = Gravity.BOTTOM;
        window.setAttributes(p);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected only closes the dialog. With row 0 selected,
        // tapping 0 dismisses without a callback, while tapping 2 selects row 2 and calls
        // onChoice(2, item at 2).
        if (mAdapter.getCurrentSelected() != position) {
            mAdapter.setCurrentSelected(position);
            if (mOnItemChoiceListener != null) {
                mOnItemChoiceListener.onChoice(position, mAdapter.getItem(position));
            }
        }
        dismiss();
    }

    public void setOnItemChoiceListener(OnItemChoiceListener onItemChoiceListener) {
        mOnItemChoiceListener = onItemChoiceListener;
    }
}
