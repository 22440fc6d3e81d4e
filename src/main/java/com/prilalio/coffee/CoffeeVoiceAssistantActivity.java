/*
 * Runs a push-to-talk coffee-ordering chat: holding the voice button records speech through
 * MinonixApi, and recognition results, server replies and errors are all posted as messages
 * through MessageHandler into handleResult. handleResult updates the SessionAdapter bubbles, plays
 * cue sounds and speaks replies when a voice is set. A token made on each press ties the pending
 * bubble to the recognized question and its answer, and text messages travel as "token;text". A
 * query 500 ms after entry shows unpaid cart contents. An orderResult reply opens the payment
 * route and finishes, and a quit reply closes the screen. onDestroy nulls voiceManager and
 * handler, and later callbacks check these before acting.
 */
package com.prilalio.coffee;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.activity.BaseActivity;
import prilalio.common.util.DeviceIdStore;
import prilalio.common.util.ListUtils;
import prilalio.common.util.NetworkUtils;
import prilalio.common.util.PermissionUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.prilalio.coffee.adapter.SessionAdapter;
import com.prilalio.coffee.model.CoffeeSession;
import com.iflytek.cloud.SpeechError;
import com.minonix.aisdk.base.Directive;
import com.minonix.aisdk.base.MinonixApi;
import com.minonix.aisdk.base.RecognitionListener;
import com.minonix.aisdk.base.ResponseHandler;

import java.lang.ref.WeakReference;
import java.util.UUID;

import org.json.JSONObject;

/**
 * AI 语音点咖啡
 */
@Route(path = "/voice/coffee")
public class CoffeeVoiceAssistantActivity extends BaseActivity implements RecognitionListener {

  /**
   * token标记对话
   */
  private String token;
  /** 语音助手SDK */
  private MinonixApi voiceManager;
  /** 开始聆听音效池 */
  private SoundPool soundPoolOn;
  /** 开始聆听音效ID */
  private int onSoundId;
  /** 结束聆听音效池 */
  private SoundPool soundPoolOff;
  /** 结束聆听音效ID */
  private int offSoundId;
  /**
   * Static handler that holds the activity weakly; it is set to null in onDestroy so late SDK
   * callbacks stop posting.
   */
  private MessageHandler handler;
  private SessionAdapter adapter;
  /**
   * Cached RECORD_AUDIO grant; while false, every touch on the voice button asks for permission
   * instead of recording.
   */
  private boolean recordPermissionGranted;
  /** TTS合成音色 */
  private String voiceName;

  @BindView(R2.id.tv_voice_tips) TextView tvVoiceTips;
  @BindView(R2.id.mRecyclerView) RecyclerView mRecyclerView;
  @BindView(R2.id.dialog_volume) View dialogVolume;
  @BindView(R2.id.iv_volume_state) ImageView ivVolumeState;
  @BindView(R2.id.iv_voice) ImageButton btnVoice;

  @Override protected void onCreate(Bundle savedInstanceState) {
    // The translucent status flag is added before super.onCreate; initView compensates for it
    // under the same API check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    super.onCreate(savedInstanceState);
  }

  @Override protected int getLayoutId() {
    return R.layout.act_coffee_voice_assistant;
  }

  @Override protected void initView() {
    // On KitKat and later, where the status bar is translucent, the bar layout gets its fixed
    // height and is padded at the top by the status bar height.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // 处理状态栏逻辑
      FrameLayout layout = ((FrameLayout) findViewById(R.id.layout_bar));
      layout.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.layout_bar_height);
      layout.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.status_bar_height), 0, 0);
    }

    String userIcon = getIntent().getStringExtra("user_icon");//获取用户头像
    adapter = new SessionAdapter(this, userIcon);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    mRecyclerView.setAdapter(adapter);

    // 初始化语音助手SDK
    voiceManager = MinonixApi.getInstance().init(getApplicationContext(), "", false);
    voiceManager.setMode(MinonixApi.ServerMode.ONLINE);
    ArrayMap<String, String> config = new ArrayMap<>(2);
    config.put("userId", getIntent().getStringExtra("user_id"));
    config.put("contactId", getIntent().getStringExtra("contact_id"));
    voiceManager.setConfig(new JSONObject(config));
    // The handler must exist before the touch listener and SDK callbacks post through
    // sendHandlerMessage, which drops messages while it is null.
    handler = new MessageHandler(this);

    recordPermissionGranted = PermissionUtils.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
    if (!recordPermissionGranted) {
      requestPermission();
    }

    // 按住Button录音,松开Button停止录音
    btnVoice.setOnTouchListener(new View.OnTouchListener() {
      // Returns true for every event so the button keeps the gesture and receives the ACTION_UP
      // that follows ACTION_DOWN.
      @Override public boolean onTouch(View view, MotionEvent event) {
        if (!recordPermissionGranted) {
          requestPermission();
        } else {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              voiceManager.stopSpeaking();// 停止TTS播放
              // A new token per press keys the pending bubble posted on release and the recognized
              // question that later fills it.
              token = UUID.randomUUID().toString();
              voiceManager.startRecognition(CoffeeVoiceAssistantActivity.this);//发送请求
              tvVoiceTips.setText("");
              dialogVolume.setVisibility(View.VISIBLE);
              break;
            case MotionEvent.ACTION_UP:
              voiceManager.stopRecognition();
              if (!TextUtils.isEmpty(token)) {
                // Release posts code 1002, which handleResult turns into a pending "..." bubble
                // plus the start cue; the empty check skips this when onError has already blanked
                // the token.
                sendHandlerMessage(1002, token + ";" + "...");
              }
              tvVoiceTips.setText("");
              dialogVolume.setVisibility(View.GONE);
              break;
            default:
              break;
          }
        }
        return true;
      }
    });
    // A stored voice name turns on spoken replies, and speaking empty text right away applies it;
    // with no stored name every speak call is skipped.
    voiceName = DeviceIdStore.getVoiceName();
    if (!TextUtils.isEmpty(voiceName)) {
      voiceManager.setVoice(voiceName);
      speak("");//更新 TTS语音合成音色
    }

    initSoundPools();
    queryRecentOrders();
  }

  /** 权限申请 */
  private void requestPermission() {
    // When a rationale is due, a dialog that can't be cancelled either requests again or closes
    // the screen; otherwise the system prompt shows directly. Request code 20 must match the check
    // in onRequestPermissionsResult.
    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
      new AlertDialog.Builder(this)
          .setTitle("")
          .setMessage("")
          .setCancelable(false)
          .setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              ActivityCompat.requestPermissions(CoffeeVoiceAssistantActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 20);
            }
          }).setNegativeButton("", new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      }).show();
    } else {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 20);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // A denial leaves the flag false, so the next touch on the voice button asks again.
    if (20 == requestCode && PermissionUtils.verifyPermissions(grantResults)) {
      recordPermissionGranted = true;
    }
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The voice chosen on the settings screen arrives as voice_name and is applied to the SDK; it
    // also becomes the value that speak, onPause and handleResult test.
    if (RESULT_OK == resultCode) {
      voiceName = data.getStringExtra("voice_name");
      voiceManager.setVoice(voiceName);
    }
  }

  @OnClick({ R2.id.iv_btn_close, R2.id.iv_btn_set_voice })
  void onClickListener(View v) {
    // Only two ids are bound to this method, so anything but close is the voice-setting button,
    // which passes the current voice to SettingTTSActivity and waits for result 18.
    if (v.getId() == R.id.iv_btn_close) {
      finish();
    } else {
      Intent intent = new Intent(this, SettingTTSActivity.class);
      if (!TextUtils.isEmpty(voiceName)) {
        intent.putExtra("voice_name", voiceName);
      }
      startActivityForResult(intent, 18);
    }
  }

  /** 初始化音效池 */
  private void initSoundPools() {
    // 开始说话音效
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Lollipop and later use the builder; older releases use the constructor with one stream on
      // the music channel.
      soundPoolOn = new SoundPool.Builder().build();
      soundPoolOff = new SoundPool.Builder().build();
    } else {
      soundPoolOn = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
      soundPoolOff = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    }
    // The listener is attached before load and plays the on cue as soon as its sample finishes
    // loading, so it sounds once on entry; the off pool has no listener and plays only from
    // handleResult.
    soundPoolOn.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
      @Override public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // Volume 0.8 on each channel, priority 100, no loop, normal rate.
        soundPoolOn.play(onSoundId, 0.8f, 0.8f, 100, 0, 1f);//播放
      }
    });
    onSoundId = soundPoolOn.load(this, R.raw.on, 1);
    offSoundId = soundPoolOff.load(this, R.raw.off, 1);
  }

  /** 语音结果朗读 */
  private void speak(String data) {
    if (!TextUtils.isEmpty(voiceName)) {
      // Clearing the listener first keeps a completion callback left from an order or quit reply
      // from firing after ordinary speech.
      voiceManager.setSpeechListener(null);
      voiceManager.speakText(data);
    }
  }

  @Override protected void onPause() {
    super.onPause();
    if (!TextUtils.isEmpty(voiceName)) {
      voiceManager.stopSpeaking();
    }
  }

  @Override protected void onDestroy() {
    // Nulling voiceManager and handler lets the delayed cart query, the quit listener and the
    // response handlers see that the screen is gone. Pending messages are removed so handleResult
    // never runs against released sound pools.
    voiceManager.release();
    voiceManager = null;
    soundPoolOn.release();
    soundPoolOff.release();
    handler.removeCallbacksAndMessages(null);
    handler = null;
    super.onDestroy();
  }

  /**
   * 语音识别开始
   */
  @Override
  public void onBeginOfSpeech() {

  }

  /**
   * 语音活动状态
   */
  @Override
  public void onVolumeChanged(int i, byte[] bytes) {
    // Thresholds 15, 30 and 55 pick one of four icons; a level of 20 fails the first test and
    // passes the second, showing ic_volume_2.
    if (i < 15) {
      ivVolumeState.setImageResource(R.drawable.ic_volume_1);
    } else if (i < 30) {
      ivVolumeState.setImageResource(R.drawable.ic_volume_2);
    } else if (i < 55) {
      ivVolumeState.setImageResource(R.drawable.ic_volume_3);
    } else {
      ivVolumeState.setImageResource(R.drawable.ic_volume_4);
    }
  }

  /**
   * 语音识别结束
   */
  @Override
  public void onEndOfSpeech() {
  }

  /**
   * 语音识别结果
   */
  @Override
  public void onResult(String query) {
    if (!TextUtils.isEmpty(query)) {
      // Recognized text goes out as code 1001 under the current press token; empty results are
      // dropped.
      sendHandlerMessage(1001, token + ";" + query);
    }
  }

  /**
   * 语音识别异常
   */
  @Override
  public void onError(Exception e) {
    // When connected, the audio wasn't understood. When offline, the token is blanked, so
    // handleResult(1) skips removing the pending bubble and only adds the network message.
    if (NetworkUtils.isNetworkConnected(this)) {
      sendHandlerMessage(1003, token + ";不知道你在说什么,再说一遍吧~");
    } else {
      token = "";
      sendHandlerMessage(1003, token + ";你的网络有点堵塞,请检查后重试~");
    }
  }

  /** 刚进入页面主动询问是否已点未支付订单 */
  private void queryRecentOrders() {
    // Posted on a view 500 ms after setup; the null check skips the request if onDestroy has
    // already run.
    tvVoiceTips.postDelayed(new Runnable() {
      @Override public void run() {
        if (voiceManager != null) {
          voiceManager.request("我都点了些什么", null, new ResponseHandler() {
            @Override public void onSuccess(String response) {
              if (handler != null) {
                CoffeeSession coffeeSession = CoffeeSession.parseAICommand(response);
                // Only a shoppingCart reply with at least one item produces a bubble, so a user
                // with nothing pending sees nothing.
                if (coffeeSession != null && TextUtils.equals("shoppingCart", coffeeSession.action) && !ListUtils.isNullOrEmpty(coffeeSession.coffeeModels)) {
                  Message message = handler.obtainMessage();
                  message.what = 1004;
                  message.obj = coffeeSession;
                  handler.sendMessage(message);
                }
              }
            }

            @Override public void onDirective(Directive directive) {
            }

            @Override public void onFail(int statusCode) {
            }
          });
        }
      }
    }, 500);
  }

  /** 发送文字问询 */
  private void sendTextQuery(String query) {
    voiceManager.request(query, null, new ResponseHandler() {
      @Override public void onSuccess(String response) {
        if (handler != null) {
          Message message = handler.obtainMessage();
          message.what = 1004;
          // A failed parse still posts 1004 with a null object, and handleResult answers that with
          // the apology.
          message.obj = CoffeeSession.parseAICommand(response);
          handler.sendMessage(message);
        }
      }

      @Override public void onDirective(Directive directive) {
      }

      // The error reply carries a new random token that no bubble was created with, so it is
      // appended without removing a pending bubble.
      @Override public void onFail(int statusCode) {
        //根据状态码处理异常
        sendHandlerMessage(1003, UUID.randomUUID().toString() + ";你的网络有点堵塞,请检查后重试~");
      }
    });
  }

  /**
   * @param type 0:语音交流对话加载圈 1:语音回调生成文字回答 2:语音回调文字用户问题  3:AI 指令
   */
  public void handleResult(int type, String token, String query, CoffeeSession coffeeSession) {
    // Runs on the main thread through MessageHandler; each branch edits the adapter, and then the
    // list scrolls to the end.
    switch (type) {
      case 0: {
        CoffeeSession session = new CoffeeSession(token, query, true);//0 语音发问加载圈
        adapter.addSession(session);
        soundPoolOn.play(onSoundId, 0.8f, 0.8f, 100, 0, 1f);
        break;
      }
      case 1: {//语音回答 response
        // The answer removes the pending bubble for its token, if one is given, and is added as a
        // new bubble under a random token.
        speak(query);//对于回答的解析
        if (!TextUtils.isEmpty(token)) {
          adapter.removeSession(token);
        }
        CoffeeSession session = new CoffeeSession(UUID.randomUUID().toString(), query, false);
        adapter.addSession(session);
        break;
      }
      case 2: {//语音识别出的用户问题 query
        sendTextQuery(query);//文字问询
        // setSessionHint returns null when no bubble carries this token, such as when the
        // recognized text arrives before the release message, so a pending bubble is added here
        // instead.
        if (adapter.setSessionHint(token, query) == null) {//没找匹配答案,再添加加载,回调更新UI
          CoffeeSession session = new CoffeeSession(token, query, true);//发问加载
          adapter.addSession(session);
        }
        break;
      }
      case 3: {
        if (coffeeSession == null) {
          speak("对不起，我没听懂你在说什么，请再说一遍吧");
          CoffeeSession session = new CoffeeSession(UUID.randomUUID().toString(), "对不起，我没听懂你在说什么，请再说一遍吧~", false);
          adapter.addSession(session);
        } else {
          // An orderResult disables the voice button so no new question starts, then opens
          // /pay/order with the order id and finishes; with a voice set, this waits for the
          // speech-complete callback.
          if (TextUtils.equals("orderResult", coffeeSession.action)) {
            btnVoice.setOnTouchListener(null);
            if (TextUtils.isEmpty(voiceName)) {
              ARouter.getInstance().build("/pay/order").withString("order_id", coffeeSession.orderId).withString("order_type", "coffee").navigation();
              finish();
            } else {
              voiceManager.setSpeechListener(new SpeechLogger() {
                @Override public void onCompleted(SpeechError e) {
                  ARouter.getInstance().build("/pay/order").withString("order_id", coffeeSession.orderId).withString("order_type", "coffee").navigation();
                  finish();
                }
              });
              voiceManager.speakText("");
            }
          } else {
            adapter.addSession(coffeeSession);
            // For quit, the session is shown, the button is disabled, and the screen closes after
            // 800 ms, or after the hint is spoken when a voice is set; the null checks skip finish
            // once bindings or the SDK are gone.
            if (TextUtils.equals("quit", coffeeSession.action)) {
              btnVoice.setOnTouchListener(null);
              if (TextUtils.isEmpty(voiceName)) {
                tvVoiceTips.postDelayed(new Runnable() {
                  @Override public void run() {
                    if (tvVoiceTips != null) {
                      finish();
                    }
                  }
                }, 800);
              } else {
                voiceManager.setSpeechListener(new SpeechLogger() {
                  @Override public void onCompleted(SpeechError e) {
                    if (voiceManager != null) {
                      finish();
                    }
                  }
                });
                voiceManager.speakText(coffeeSession.hint);
              }
            } else {
              speak(coffeeSession.hint);
            }
          }
        }
        // Every type 3 reply, including the apology and order branches, ends with the off cue.
        soundPoolOff.play(offSoundId, 0.8f, 0.8f, 100, 0, 1f);
        break;
      }
    }
    // Scrolls to itemCount, one past the last row; productBrowse replies scroll again 300 ms later
    // to the last index.
    mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
    if (coffeeSession != null && TextUtils.equals("productBrowse", coffeeSession.action)) {
      mRecyclerView.postDelayed(new Runnable() {
        @Override public void run() {
          if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
          }
        }
      }, 300);
    }
  }

  /* handler发送消息 */
  public void sendHandlerMessage(int code, String message) {
    // Messages are dropped after onDestroy. The string must be "token;text" because MessageHandler
    // splits on ';' and reads the first two pieces.
    if (handler != null) {
      Message msg = handler.obtainMessage();
      msg.what = code;
      msg.obj = message;
      handler.sendMessage(msg);
    }
  }

  /**
   * Static, with a weak reference, so queued messages don't keep the activity alive; messages that
   * arrive after it is collected are ignored.
   */
  private static class MessageHandler extends Handler {
    private WeakReference<CoffeeVoiceAssistantActivity> mActivity;

    MessageHandler(CoffeeVoiceAssistantActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      if (mActivity != null && mActivity.get() != null) {
        switch (msg.what) {
          case 1001:// 语音回调文字提问
            // Token "abc" and text "latte" arrive as "abc;latte" and split into ["abc","latte"]; a
            // ';' inside the text would cut it at that point.
            String[] userInfo = ((String) msg.obj).split(";");
            mActivity.get().handleResult(2, userInfo[0], userInfo[1], null);
            break;
          case 1002:// 语音交流对话加载圈
            String[] info = ((String) msg.obj).split(";");
            mActivity.get().handleResult(0, info[0], info[1], null);
            break;
          case 1003:// 语音回调生成文字回答
            String[] questions = ((String) msg.obj).split(";");
            mActivity.get().handleResult(1, questions[0], questions[1], null);
            break;
          case 1004:
            // 1004 carries a parsed CoffeeSession, possibly null, instead of a string.
            mActivity.get().handleResult(3, null, null, (CoffeeSession) msg.obj);
            break;
          default:
            break;
        }
      }
    }
  }
}
