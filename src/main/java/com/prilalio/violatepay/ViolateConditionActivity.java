/*
 * Collects the extra fields a violation payment order requires and saves them before moving on to
 * order confirmation. A sticky BillModel event fills the shared params map with plate, city,
 * vehicle and user data. It then builds the form: each orderConfig key whose value is the string
 * "99" becomes either a photo-upload row or a text row in llContent. Before the picker opens,
 * photo rows record their widgets and key in the ivUploadImage, uploadButton, ivDeleteImage and
 * currentKey fields, so takeSuccess knows where to show and store the uploaded URL. Submitting
 * validates every row, copies text into params and posts them through addPlate; on success a
 * ViolatePayModel is handed to ViolateOrderActivity as a sticky event.
 */
package com.prilalio.violatepay;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import prilalio.common.api.ApiClient;
import prilalio.common.api.ImageUploader;
import prilalio.common.app.BaseApplication;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import com.ralrovio.android.prilalio.life.model.Result;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.violatepay.api.ViolatePayApi;
import com.prilalio.violatepay.model.BillModel;
import com.prilalio.violatepay.model.ViolatePayModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.takephoto.BaseTakePhotoActivity;
import com.takephoto.model.CompressConfig;
import com.takephoto.model.TResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ViolateConditionActivity extends BaseTakePhotoActivity implements View.OnClickListener {

    @BindView(R2.id.toolbar)
    Toolbar toolbar;
    @BindView(R2.id.ll_content)
    LinearLayout llContent;
    @BindView(R2.id.tv_warm_notice)
    TextView tvWarmNotice;

    private ViolatePayApi violateApi;
    private BillModel billModel;
    /**
     * Keys from orderConfig whose value is "99", set by buildForm and used by onSubmit to map each
     * text row's label back to its key.
     */
    private List<String> configKeys;
    /**
     * Request body for addPlate. onEvent writes the fixed vehicle and user fields, onSubmit the
     * typed text, and storeUploadedUrl and the delete buttons the image URLs; openOrderList also
     * reads carPhone from it.
     */
    private ArrayMap<String, Object> params = new ArrayMap<>();
    /**
     * These four fields hold the widgets and config key of the image row the user last tapped.
     * Each row's upload and delete listeners overwrite them, so takeSuccess, takeFail and
     * storeUploadedUrl act on that row alone.
     */
    private ImageView ivUploadImage;
    private TextView uploadButton;
    private ImageView ivDeleteImage;
    private String currentKey;
    /**
     * Send button of the VerifyCode row; stays null when the config has no such key.
     */
    private TextView tvSendCode;
    /**
     * Running 60-second resend timer, or null when none is running; cancelled in onDestroy so it
     * stops ticking once the activity is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.act_violatepay_condition;
    }

    @Override
    protected void initView() {
        setupToolbar(toolbar);
        violateApi = ApiClient.of().createService(ViolatePayApi.class);
        // Registering delivers an already-posted sticky BillModel to onEvent; the matching
        // unregister happens in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Walks the form rows in order and stops at the first incomplete one with a toast naming its
     * label. RelativeLayout children are treated as text rows and their text is stored in params
     * under the matching config key. LinearLayout children are checked through tv_image_label and
     * mImageView; their URL was already stored on upload. saveViolation is called only when every
     * row passes.
     */
    @OnClick(R2.id.btn_submit)
    public void onSubmit() {
        if (!DisplayUtils.isFastDoubleClick()) {
            int childCount = llContent.getChildCount();
            if (childCount <= 0) {
                return;
            }
            View childAt;
            for (int i = 0; i < childCount; i++) {
                childAt = llContent.getChildAt(i);
                if (childAt instanceof RelativeLayout) {
                    RelativeLayout suffixLayout = (RelativeLayout) childAt;
                    EditText suffixEditText = (EditText) suffixLayout.findViewById(R.id.edit_label);
                    TextView suffixTextView = (TextView) suffixLayout.findViewById(R.id.tv_label);
                    if (TextUtils.isEmpty(suffixEditText.getText().toString())) {
                        UiHelper.showToast(String.format("请输入%1$s", suffixTextView.getText().toString()));
                        return;
                    }
                    // The label text is the only link back to the key: a row whose label equals
                    // getFieldLabel(k) stores its text under k. If no key matches, the text is not
                    // stored.
                    for (String key : configKeys) {
                        if (TextUtils.equals(ViolateUtils.getFieldLabel(key), suffixTextView.getText().toString())) {
                            params.put(key, suffixEditText.getText().toString());
                            break;
                        }
                    }
                } else if (childAt instanceof LinearLayout) {
                    LinearLayout suffixLayout2 = (LinearLayout) childAt;
                    TextView suffixTextView2 = (TextView) suffixLayout2.findViewById(R.id.tv_image_label);
                    ImageView suffixImageView = (ImageView) suffixLayout2.findViewById(R.id.mImageView);
                    // The preview is GONE before an upload succeeds and after its delete button is
                    // pressed, so isShown is false in both cases.
                    if (!suffixImageView.isShown()) {
                        UiHelper.showToast(String.format("请上传%1$s", suffixTextView2.getText().toString()));
                        return;
                    }
                }
            }
            saveViolation();
        }
    }

    /**
     * Shared listener for the VerifyCode send button, each image preview and each image label.
     * Image labels carry their config key as a tag, and that key selects the example picture shown
     * in a dialog.
     */
    @Override
    public void onClick(View v) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_send) {
            sendVerifyCode();

        } else if (id == R.id.mImageView) {//查看图片
            ImageView iv = (ImageView) v;
            // An empty preview has nothing to enlarge.
            if (iv.getDrawable() == null) {
                return;
            }
            new ImagePreviewDialog(this, iv.getDrawable()).show();

        } else if (id == R.id.tv_image_label) {//大图example
            String key = (String) v.getTag();
            ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.layout_image, null);
            ImageLoaderUtils.loadResourceImage(this, ViolateUtils.getFieldIconRes(key), imageView);
            new AlertDialog.Builder(this).setView(imageView).show();
        }
    }

    /**
     * Both choices enable compression to at most 800x800 before picking, so takeSuccess receives a
     * compressed path. The gallery branch allows one image at most.
     */
    private void showPhotoChooser() {
        new AlertDialog.Builder(this).setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (which == 0) {//相册
                    CompressConfig config = new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create();
                    getTakePhoto().enableCompress(config, true);
                    getTakePhoto().pickMultiple(1);
                } else {//拍照
                    CompressConfig config = new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create();
                    getTakePhoto().enableCompress(config, true);
                    getTakePhoto().pickFromCapture();
                }
            }
        }).show();
    }

    /**
     * Uploads the compressed photo and, back on the main thread, shows it in the active row and
     * stores its URL under currentKey. A returned string that isNetworkUrl rejects is handled like
     * an error: the row falls back to its upload button.
     */
    @Override
    public void takeSuccess(TResult tResult) {
        showLoading();
        addSubscription(ImageUploader.uploadImage(tResult.tImage.compressPath).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                onUploaded(s);
            }

            public void onUploaded(String imageUrl) {
                hideLoading();
                if (ImageLoaderUtils.isNetworkUrl(imageUrl)) {
                    setUploadVisible(true);
                    ImageLoaderUtils.loadEmptyImage(ViolateConditionActivity.this, imageUrl, ivUploadImage);
                    storeUploadedUrl(imageUrl);
                } else {
                    UiHelper.showToast("图片上传失败，请重试~");
                    setUploadVisible(false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                hideLoading();
                UiHelper.showToast("图片上传失败，请重试~");
                setUploadVisible(false);
                ErrorLogger.log(throwable, throwable.getMessage());
            }
        }));

    }

    @Override
    public void takeFail(TResult result, String msg) {
        UiHelper.showToast("图片上传失败，请重试~");
        setUploadVisible(false);
    }

    /**
     * Cancelling the picker leaves the active row as it was.
     */
    @Override
    public void takeCancel() {

    }

    /**
     * Toggles the active image row between two states: preview and delete button shown with the
     * upload button gone, or the reverse. It acts on whichever widgets the last upload or delete
     * tap stored in the shared fields.
     */
    private void setUploadVisible(boolean isShowUploadedImg) {
        if (isShowUploadedImg) {
            if (!ivUploadImage.isShown()) {
                ivUploadImage.setVisibility(View.VISIBLE);
            }
            if (!ivDeleteImage.isShown()) {
                ivDeleteImage.setVisibility(View.VISIBLE);
            }
            if (uploadButton.isShown()) {
                uploadButton.setVisibility(View.GONE);
            }

        } else {
            if (!uploadButton.isShown()) {
                uploadButton.setVisibility(View.VISIBLE);
            }
            if (ivUploadImage.isShown()) {
                ivUploadImage.setVisibility(View.GONE);
            }
            if (ivDeleteImage.isShown()) {
                ivDeleteImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stores the URL only when currentKey is one of the five keys listed here; for any other key
     * params is left unchanged.
     */
    private void storeUploadedUrl(String url) {
        if (TextUtils.equals(currentKey, "DriverUrl")) {
            params.put("DriverUrl", url);
        } else if (TextUtils.equals(currentKey, "QRCode")) {//二维码
            params.put("QRCode", url);
        } else if (TextUtils.equals(currentKey, "DriverSecondUrl")) {
            params.put("DriverSecondUrl", url);
        } else if (TextUtils.equals(currentKey, "DrivingUrl")) {//行驶证
            params.put("DrivingUrl", url);
        } else if (TextUtils.equals(currentKey, "DrivingSecondUrl")) {//行驶证附页
            params.put("DrivingSecondUrl", url);
        }
    }

    /**
     * Disables the send button and counts down 60 s in 1 s ticks, showing whole seconds left
     * (59999 ms shows 59). onFinish re-enables the button. It is reached only after the server
     * accepted the code request.
     */
    private void startCountdown() {
        tvSendCode.setEnabled(false);
        countDownTimer = new CountDownTimer(60 * 1000L, 1000L) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (tvSendCode != null) {
                    long l = millisUntilFinished / 1000;
                    tvSendCode.setText(String.format(Locale.CHINA, "%1$d秒", l));
                }
            }

            @Override
            public void onFinish() {
                if (tvSendCode != null) {
                    tvSendCode.setText("发送");
                    tvSendCode.setEnabled(true);
                    countDownTimer = null;
                }
            }
        }.start();
        UiHelper.showToast("验证码正在发送中～～");
    }

    /**
     * Requests a code for the bill's plate number. The countdown starts only when the result code
     * is 0; otherwise the server's message is shown. Without a BillModel there is no plate to
     * send, so it fails at once.
     */
    private void sendVerifyCode() {
        if (billModel == null) {
            UiHelper.showToast("发送验证码失败～～");
            return;
        }
        String plateNumber = billModel.plateNumber;
        showLoading();
        addSubscription(violateApi.getVerificationCode("chexingyi", plateNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        onVerifyCodeResult(result);
                    }

                    public void onVerifyCodeResult(Result<JsonObject> muddyMap) {
                        hideLoading();
                        if (muddyMap.code == 0) {
                            startCountdown();
                        } else {
                            UiHelper.showToast(muddyMap.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Builds the order summary from billModel and the violations marked useChoose, summing fine,
     * points and service fee. For example, two chosen bills with fines 100 and 200 give totalFine
     * 300. The model is posted sticky so a subscriber registering later still receives it; this
     * screen then finishes.
     */
    private void openOrderList() {
        float totalFine = 0.0F;
        float totalServiceFee = 0.0F;
        int totalPoint = 0;

        ViolatePayModel viewModel = new ViolatePayModel();
        viewModel.channel = billModel.channel;
        viewModel.userId = billModel.userId;
        viewModel.phone = billModel.phone;
        viewModel.plateNumber = billModel.plateNumber;
        viewModel.vin = billModel.vin;
        viewModel.engineNo = billModel.engineNo;
        viewModel.cityId = billModel.cityId;
        viewModel.orderConfig = billModel.orderConfig;
        // carPhone from the bill takes precedence. Otherwise the value typed into the form, stored
        // in params by onSubmit, is used; if neither exists it stays unset.
        if (!TextUtils.isEmpty(billModel.carPhone)) {
            viewModel.carPhone = billModel.carPhone;

        } else {
            if (params.keySet().contains("carPhone")) {
                for (Map.Entry<String, Object> map : params.entrySet()) {
                    String key = map.getKey();
                    if (!TextUtils.isEmpty(key) && TextUtils.equals(key, "carPhone")) {
                        Object value = map.getValue();
                        if (value != null) {
                            viewModel.carPhone = (String) value;
                            break;
                        }
                    }
                }
            }
        }

        List<String> orderCodeList = new ArrayList<>();
        List<String> uniqueCodeList = new ArrayList<>();

        List<BillModel.ViolateBill> violateBills = billModel.violations;
        ArrayList<BillModel.ViolateBill> newViolateList = new ArrayList<>();
        // Order codes, unique codes and orderList follow the order of billModel.violations, so the
        // three lists stay index-aligned.
        for (BillModel.ViolateBill violateBill : violateBills) {
            if (violateBill.useChoose) {
                newViolateList.add(violateBill);
                totalFine += violateBill.fine;
                totalPoint += violateBill.point;
                totalServiceFee += violateBill.serviceFee;

                orderCodeList.add(violateBill.orderCode);
                uniqueCodeList.add(violateBill.uniqueCode);
            }
        }
        viewModel.orderCodes = orderCodeList;
        viewModel.uniqueCodes = uniqueCodeList;
        viewModel.orderList = newViolateList;
        viewModel.totalFine = totalFine;
        viewModel.totalServiceFee = totalServiceFee;
        viewModel.totalPoint = totalPoint;

        EventBus.getDefault().postSticky(viewModel);
        openActivity(ViolateOrderActivity.class);
        finish();
    }

    /**
     * Posts params via addPlate. Only a result code of 0 proceeds to openOrderList; any other code
     * or an error keeps the user on the form.
     */
    private void saveViolation() {
        showLoading();
        addSubscription(violateApi.addPlate(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> result) {
                        onSaveResult(result);
                    }

                    public void onSaveResult(Result<JsonObject> result) {
                        hideLoading();
                        if (result.code == 0) {
                            UiHelper.showToast("保存成功～");
                            openOrderList();

                        } else {
                            UiHelper.showToast("保存失败～");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Receives the bill on the main thread and removes the sticky copy so later registrations do
     * not get it again. It then seeds params and builds the form when orderConfig is present.
     * Without orderConfig no rows are added, and onSubmit returns at once on the empty llContent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(BillModel model) {
        billModel = model;
        EventBus.getDefault().removeStickyEvent(model);

        params.put("cityId", model.cityId);
        params.put("cityName", model.cityName);
        params.put("plateNumber", model.plateNumber);

        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("phone", BaseApplication.getCurrentUser().getPhone());
        params.put("id", model.plateNumberId);
        params.put("channel", "chexingyi");
        params.put("vin", model.vin);
        params.put("engineNo", model.engineNo);

        // The cast requires orderConfig to be a JsonObject or null.
        JsonObject orderConfig = (JsonObject) model.orderConfig;
        if (orderConfig == null || orderConfig.isJsonNull()) {
            return;
        }
        buildForm(orderConfig);
    }

    /**
     * Selects the config keys whose value string is "99" and adds one row per key in the config's
     * iteration order. Keys that ViolateUtils.isImageField accepts get image rows; all others get
     * text rows. Each image row's listeners capture that row's widgets and key in final locals.
     */
    public void buildForm(JsonObject config) {
        configKeys = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            JsonElement jsonElement = entry.getValue();
            // JSON nulls are skipped before getAsString is called on the value.
            if (jsonElement == null || jsonElement.isJsonNull()) {
                continue;
            }
            String configValue = jsonElement.getAsString();
            if (!TextUtils.isEmpty(configValue) && TextUtils.equals(configValue, "99")) {
                configKeys.add(entry.getKey());
            }
        }

        //动态添加EditText，并根据配置的缺失字段来判断是否含有短信验证码
        for (final String configKey : configKeys) {
            if (ViolateUtils.isImageField(configKey)) {
                View inflate = getLayoutInflater().inflate(R.layout.layout_violate_edit_image, null);
                float imageHeight = DisplayUtils.dpToPx(208);
                // This local params shadows the field, which is why the delete listener uses
                // ViolateConditionActivity.this.params. Image rows are 208 dp
                // tall and text rows 50 dp.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) imageHeight);

                TextView imageLabel = (TextView) inflate.findViewById(R.id.tv_image_label);
                imageLabel.setText(ViolateUtils.getFieldLabel(configKey));
                imageLabel.setTag(configKey);
                imageLabel.setOnClickListener(this);

                final TextView uploadBtn = (TextView) inflate.findViewById(R.id.tv_btn_upload);
                final ImageView imageView = (ImageView) inflate.findViewById(R.id.mImageView);
                final ImageView deleteBtn = (ImageView) inflate.findViewById(R.id.iv_btn_close);
                imageView.setOnClickListener(this);
                uploadBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Remembers this row before opening the picker, since the photo callbacks
                        // only see the shared fields.
                        ivUploadImage = imageView;
                        uploadButton = uploadBtn;
                        ivDeleteImage = deleteBtn;
                        currentKey = configKey;
                        showPhotoChooser();
                    }
                });
                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ivUploadImage = imageView;
                        uploadButton = uploadBtn;
                        ivDeleteImage = deleteBtn;
                        // Resets this row to the upload state and drops its URL from params, so
                        // onSubmit asks for the image again.
                        currentKey = configKey;

                        if (ivUploadImage.isShown()) {
                            ivUploadImage.setVisibility(View.GONE);
                        }
                        if (ivDeleteImage.isShown()) {
                            ivDeleteImage.setVisibility(View.GONE);
                        }
                        if (!uploadButton.isShown()) {
                            uploadButton.setVisibility(View.VISIBLE);
                        }
                        ViolateConditionActivity.this.params.remove(currentKey);

                    }
                });

                llContent.addView(inflate, params);

            } else {
                View inflate = getLayoutInflater().inflate(R.layout.layout_violate_edit_text, null);
                float textHeight = DisplayUtils.dpToPx(50);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) textHeight);

                TextView tvLabel = (TextView) inflate.findViewById(R.id.tv_label);
                tvLabel.setText(ViolateUtils.getFieldLabel(configKey));

                EditText editText = (EditText) inflate.findViewById(R.id.edit_label);
                editText.setHint(String.format("请输入%1$s", ViolateUtils.getFieldLabel(configKey)));

                TextView sendView = (TextView) inflate.findViewById(R.id.tv_send);
                if (TextUtils.equals("VerifyCode", configKey)) {
                    // only the verification code row drives the countdown
                    tvSendCode = sendView;
                    tvSendCode.setVisibility(View.VISIBLE);
                    tvSendCode.setOnClickListener(this);
                } else {
                    // Rows other than VerifyCode hide the send button and clear its listener.
                    sendView.setVisibility(View.GONE);
                    sendView.setOnClickListener(null);
                }
                llContent.addView(inflate, params);
            }
        }
        //警告信息
        final int textColor = ContextCompat.getColor(this, R.color.a1_orange);
        // Highlights the literal number string within the tip text in the orange color.
        DisplayUtils.highlightTextColor(tvWarmNotice, getString(R.string.violate_warm_tip), "4001234567", textColor);
    }

}
