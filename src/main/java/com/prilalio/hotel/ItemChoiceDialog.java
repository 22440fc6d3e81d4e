/*
 * Shows a titled list of strings in a full-width dialog docked to the bottom of the screen, and
 * closes after any row tap. The constructor builds the content and registers the dialog itself as
 * the list's click handler, and onCreate then sizes and places the window. A tap on a row other
 * than the adapter's current selection moves the selection and reports the position and item to
 * the optional listener.
 */
package com.prilalio.hotel;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.adapter.SingleChoiceAdapter;
import prilalio.common.listener.OnItemSelectedListener;

/**
 * 底部单选列表 dialog
 */
class ItemChoiceDialog extends AppCompatDialog implements AdapterView.OnItemClickListener {
    private SingleChoiceAdapter adapter;
    private OnItemSelectedListener listener;


    ItemChoiceDialog(final Context context, String title, String[] data) {
        super(context, R.style.Dialog_Bottom);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hotel_choice_item);
        adapter = new SingleChoiceAdapter(context, data);
        // INVISIBLE rather than GONE hides the close button but keeps its space in the header
        // layout.
        findViewById(R.id.btn_close_dialog).setVisibility(View.INVISIBLE);

        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ListView listView = (ListView) findViewById(R.id.lv_dialog_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Runs after super.onCreate so the full-width, wrap-height, bottom-gravity attributes
        // override whatever the dialog style set.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected fires no callback. For example, with row 2
        // selected, tapping row 2 only closes the dialog, while tapping row 4 selects it and
        // reports position 4.
        if (adapter.getSelectedPosition() != position) {
            adapter.setSelectedPosition(position);
            if (listener != null) {
                listener.onItemSelected(position, adapter.getItem(position));
            }
        }
        // The dialog closes on every tap, whether or not the selection changed.
        ItemChoiceDialog.this.dismiss();
    }

    /**
     * With no listener set, selection changes are still kept in the adapter but are not reported.
     */
    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
