/*
 * Bottom-anchored dialog for picking any number of personality tips by ticking rows.
 * setPersonality fills the list and must run before confirm can report anything. A row tap flips
 * isChoiced on the tip object itself. Confirm joins the chosen names with commas and passes them
 * to the listener, while cancel only dismisses. Selection lives in the model objects, so it
 * persists if the same model is shown again, and cancel does not undo ticks.
 */
package com.prilalio.daojia;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import prilalio.common.adapter.BaseListAdapter;
import prilalio.common.adapter.ItemViewHolder;
import prilalio.common.listener.OnItemDataListener;

import com.prilalio.daojia.model.PersonalityModel;

import java.util.List;

/**
 * 个性化服务选择
 */
class MultipleChoiceDialog extends AppCompatDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private BaseListAdapter<PersonalityModel.PersonalityTip> tipAdapter;
    private OnItemDataListener selectionListener;
    private PersonalityModel personality;
    private TextView tvTitle;
    private ListView mListView;

    MultipleChoiceDialog(Context context) {
        super(context, R.style.Dialog_Bottom);
        super.setContentView(R.layout.dialog_daojia_personality);
        setCanceledOnTouchOutside(true);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.mListView);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    void setPersonality(PersonalityModel model) {
        personality = model;
        tvTitle.setText(model.title);
        // The adapter, ListView binding and click listener are set up on the first call only;
        // later calls keep them and just replace the items.
        if (tipAdapter == null) {
            tipAdapter = new BaseListAdapter<PersonalityModel.PersonalityTip>(getContext(), R.layout.item_daojia_personality, model.personalityTipList) {
                @Override
                protected void bindView(ItemViewHolder holder, PersonalityModel.PersonalityTip data, int position) {
                    holder.findTextView(R.id.tv_name).setText(data.servicePersonaliseName);
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.findView(R.id.mCheckBox);
                    // The checkbox is driven only by isChoiced, which onItemClick flips before
                    // rebinding, so the box shows whatever the model holds.
                    checkBox.setChecked(data.isChoiced);
                }
            };
            mListView.setAdapter(tipAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            tipAdapter.clear();
            tipAdapter.addAll(model.personalityTipList);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            // If setPersonality was never called, tipAdapter is null, and confirm only dismisses
            // without notifying.
            if (selectionListener != null && tipAdapter != null) {
                List<PersonalityModel.PersonalityTip> items = tipAdapter.getItems();
                // names stays null when nothing is chosen, so the listener then receives null. For
                // tips A (chosen), B and C (chosen), it receives "A,C".
                StringBuilder names = null;
                for (PersonalityModel.PersonalityTip tag : items) {
                    if (tag.isChoiced) {
                        if (names == null) {
                            names = new StringBuilder(tag.servicePersonaliseName);
                        } else {
                            names.append(",").append(tag.servicePersonaliseName);
                        }
                    }
                }
                // The listener always gets position 0 and a StringBuilder (or null), not a String.
                selectionListener.onItemData(0, names);
            }
            dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Mutates the shared tip in place and redraws every row so its checkbox reflects the new
        // state.
        PersonalityModel.PersonalityTip item = tipAdapter.getItem(position);
        item.isChoiced = !item.isChoiced;
        tipAdapter.notifyDataSetChanged();
    }

    public void setOnPersonalityChosenListener(OnItemDataListener itemDataListener) {
        selectionListener = itemDataListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout is applied in onCreate so the dialog spans the full width, wraps its height and
        // sits at the bottom.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

}
