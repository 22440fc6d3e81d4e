/*
 * Lets the user pick a text-to-speech voice from a list, previews each choice aloud and returns
 * the confirmed voice name. voiceNames and the local voiceLabels are parallel arrays indexed by
 * list position. currentIndex is seeded from the voice_name extra and drives both the check mark
 * and the result. previousIndex lets the row that loses the mark be redrawn.
 */
package com.prilalio.coffee;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.adapter.ItemHolder;
import prilalio.common.adapter.RecyclerAdapterBase;
import prilalio.common.listener.ItemClickListener;
import prilalio.common.util.DeviceIdStore;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.minonix.aisdk.base.MinonixApi;

public class SettingTTSActivity extends BaseActivity {

    private RecyclerAdapterBase<String> voiceAdapter;
    private MinonixApi ttsManager;

    /**
     * Engine voice names, indexed like the labels in initViews. Choosing the first entry stops
     * speech instead of setting a voice.
     */
    private final String[] voiceNames = new String[]{
            "", "xiaoyan", "xiaoyu", "vixy", "xiaoqi", "vixf", "xiaomei", "xiaolin",
            "xiaorong", "xiaoqian", "xiaokun", "xiaoqiang", "vixying", "xiaoxin", "nannan", "vils"
    };

    /**
     * Row whose check mark was just removed; -1 until the first change.
     */
    private int previousIndex = -1;
    /**
     * Selected row; stays 0 when the voice_name extra is missing or matches no name.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is requested before super.onCreate. initViews then pads the
        // bar layout by the status bar height so its content sits below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_setting_tts;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout mBarLayout = (FrameLayout) findViewById(R.id.layout_bar);
            mBarLayout.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.layout_bar_height);
            mBarLayout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.status_bar_height), 0, 0);
        }

        ttsManager = MinonixApi.getInstance();

        final String[] voiceLabels = new String[]{
                "无", "小燕(普通话)", "小宇(普通话)", "小研(普通话)", "小琪(普通话)", "小峰(普通话)",
                "小梅(粤语)", "小莉(台湾普通话)", "小蓉(四川话)", "小芸(东北话)", "小坤(河南话)", "小强(湖南话)",
                "小莹(陕西话)", "小新(普通话)", "楠楠(普通话)", "老孙(普通话)"
        };

        final Intent intent = getIntent();
        final String voiceName = intent.getStringExtra("voice_name");
        if (!TextUtils.isEmpty(voiceName)) {
            for (int i = 0, count = voiceNames.length; i < count; i++) {
                if (TextUtils.equals(voiceName, voiceNames[i])) {
                    currentIndex = i;
                    break;
                }
            }
        }

        final RecyclerView mRecyclerView = ButterKnife.findById(this, R.id.mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        voiceAdapter = new RecyclerAdapterBase<String>(this, R.layout.item_voice_list, voiceLabels) {
            @Override
            protected void bindItem(ItemHolder holder, String o, int position) {
                holder.findTextView(R.id.tv_voice_name).setText(o);

                final ImageView mCheckImageView = holder.findImageView(R.id.iv_check_voice);
                // previousIndex is tested first, so the row that just lost the mark is cleared.
                // Any other row shows the mark only if it is currentIndex.
                if (position == previousIndex) {
                    mCheckImageView.setImageDrawable(null);
                } else if (position == currentIndex) {
                    mCheckImageView.setImageResource(R.drawable.ic_check_white);
                } else {
                    mCheckImageView.setImageDrawable(null);
                }
            }
        };

        mRecyclerView.setAdapter(voiceAdapter);

        voiceAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the selected row does nothing. Otherwise both affected rows are redrawn,
                // and the new voice is previewed, or playback stops for row 0.
                if (position != currentIndex) {
                    previousIndex = currentIndex;
                    currentIndex = position;

                    voiceAdapter.notifyItemChanged(previousIndex);
                    voiceAdapter.notifyItemChanged(currentIndex);

                    //调用TTS
                    if (position == 0) {
                        ttsManager.stopSpeaking();
                    } else {
                        ttsManager.setVoice(voiceNames[position]);
                        ttsManager.speakText("Hi!需要点什么，可以对星爸爸说了");
                    }
                }
            }
        });

    }

    @Override
    protected void onPause() {
        // Stops any preview when the screen leaves the foreground.
        super.onPause();
        //停止播报
        ttsManager.stopSpeaking();
    }

    @OnClick
    void onClickListener(View view) {
        // Only the close and done buttons are bound to this method. Close finishes without a
        // result; the other branch saves the voice and returns it in the launching intent with
        // RESULT_OK.
        if (view.getId() == R.id.iv_btn_close) {
            finish();
        } else {
            String voiceName = voiceNames[currentIndex];
            //保存语音引擎名称
            DeviceIdStore.saveVoiceName(voiceName);
            setResult(RESULT_OK, getIntent().putExtra("voice_name", voiceName));
            finish();
        }
    }

}
