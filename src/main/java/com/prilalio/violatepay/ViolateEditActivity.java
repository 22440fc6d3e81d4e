/*
 * Lets the user add or edit a vehicle plate record: it fills a form from a sticky PlateNumberInfo
 * event, looks up city data for a newly typed plate, uploads up to five document photos and
 * submits everything in one request. Every request field collects in the shared params map.
 * onEvent seeds it from the record, onInputComplete and applyQueryResult add plate and city,
 * saveImageUrl and onClickImageClose add and remove image URLs, and onClickSave adds the text
 * fields before submitSave sends it. The photo slots rely on view tags set in onEvent: close
 * button to trigger view, trigger view to ImageView, ImageView to params key. onClick records the
 * current slot before the picker opens, and the upload callbacks read it afterwards.
 */
package com.prilalio.violatepay;

import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import prilalio.common.api.ApiClient;
import prilalio.common.api.ImageUploader;
import prilalio.common.app.BaseApplication;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.support.ErrorHelper;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;

import butterknife.BindView;
import butterknife.OnClick;

import com.prilalio.violatepay.api.ViolatePayApi;
import com.prilalio.violatepay.model.PlateNumberInfo;
import com.prilalio.violatepay.widget.ViolateEditTextLayout;
import com.prilalio.violatepay.widget.ViolatePopupHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.takephoto.TakePhotoActivity;
import com.takephoto.model.CompressConfig;
import com.takephoto.model.TResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Extends TakePhotoActivity to get the takeSuccess, takeFail and takeCancel callbacks for picked
 * or captured photos. It is also the click listener for the five upload trigger views and the
 * listener for plate input completion and province checks.
 */
public class ViolateEditActivity extends TakePhotoActivity implements View.OnClickListener, ViolateEditTextLayout.InputOverListener {

    @BindView(R2.id.edit_layout)
    ViolateEditTextLayout editLayout;
    @BindView(R2.id.tx_basic_message)
    TextView tvBasicMsg;
    @BindView(R2.id.ed_car_Vin)
    EditText edCarVin;
    @BindView(R2.id.ed_engin_no)
    EditText edEnginNo;
    @BindView(R2.id.ed_car_phone)
    EditText edCarPhone;
    @BindView(R2.id.ed_car_name)
    EditText edCarName;
    @BindView(R2.id.ed_card_no)
    EditText edCardNo;
    @BindView(R2.id.ed_file_phone)
    EditText edFilePhone;
    @BindView(R2.id.ed_file_number)
    EditText edFileNumber;
    @BindView(R2.id.ed_driving_number)
    EditText edDrivingNumber;
    @BindView(R2.id.ed_car_login)
    EditText edCarLogin;
    @BindView(R2.id.iv_btn_driver_close)
    ImageView ivBtnDriverClose;
    @BindView(R2.id.iv_btn_qb_close)
    ImageView ivBtnQbClose;
    @BindView(R2.id.iv_btn_driver_back_close)
    ImageView ivBtnDriverBackClose;
    @BindView(R2.id.iv_btn_driving_close)
    ImageView ivBtnDrivingClose;
    @BindView(R2.id.iv_btn_driving_back_close)
    ImageView ivBtnDrivingBackClose;

    @BindView(R2.id.tx_warm_message)
    TextView tvWarmNotice;
    @BindView(R2.id.toolbar)
    Toolbar toolbar;

    /**
     * Request body for addPlate, keyed by the field names the server expects; it lives as long as
     * the screen, so a key removed by a close button is left out of the request rather than sent
     * empty.
     */
    private ArrayMap<String, Object> params;
    private ViolatePayApi violateService;
    /**
     * These four fields are set together in onClick and read later by the asynchronous photo
     * callbacks, so they always describe the slot of the most recent pick.
     */
    private View currentTriggerView;//当前点击的触发视图控件
    private String currentImageKey;
    private ImageView currentImageView;
    private ImageView currentCloseView;
    /**
     * Assigned only in onEvent; onClickSave reads its id, so the sticky event must have arrived
     * before the user saves.
     */
    private PlateNumberInfo plateNumberInfo;
    /**
     * Written only by the callbacks of queryPlate.
     */
    private boolean plateQueried;//车牌号是否查询成功

    /**
     * The map exists from construction, so onEvent and the input listeners can write to it
     * whenever they first fire.
     */
    public ViolateEditActivity() {
        params = new ArrayMap<>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_violatepay_edit;
    }

    @Override
    protected void initViews() {
        // onEvent writes into the bound views, so EventBus registration, which can deliver a
        // pending sticky PlateNumberInfo straight away, comes after the toolbar and labels are set
        // up.
        setSupportActionBar(toolbar);
        violateService = ApiClient.of().createService(ViolatePayApi.class);
        setupLabels();
        EventBus.getDefault().register(this);
    }

    /**
     * Colours the required markers red in the three required-field labels and the basic-info
     * heading, and highlights part of the warning text in orange. It also wires the plate layout:
     * a tap opens the shared province popup, and finished input reaches this activity through
     * onInputComplete and isProvinceValid.
     */
    private void setupLabels() {
        int colorRed = ContextCompat.getColor(this, R.color.a1_red);
        DisplayUtils.highlightTextColor((TextView) findViewById(R.id.label_plate_number), "* 车牌号码", "*", colorRed);
        DisplayUtils.highlightTextColor((TextView) findViewById(R.id.label_car), "* 车架号", "*", colorRed);
        DisplayUtils.highlightTextColor((TextView) findViewById(R.id.label_engine), "* 发动机号", "*", colorRed);
        ((TextView) findViewById(R.id.label_plate_number_right)).setVisibility(View.INVISIBLE);
        DisplayUtils.highlightTextColor(tvBasicMsg, "基本信息(* 必填)", "(* 必填)", colorRed);
        DisplayUtils.highlightTextColor(tvWarmNotice, getString(R.string.violate_warm_tip), "4008299298", ContextCompat.getColor(this, R.color.a1_orange));
        editLayout.setOnClickEditText(new ViolateEditTextLayout.EditClickListener() {
            @Override
            public void onEditClicked(int val) {
                // The same helper instance is looked up again in onKeyDown, which dismisses it on
                // back.
                ViolatePopupHelper.getInstance(ViolateEditActivity.this, editLayout).show();
            }
        });
        editLayout.setOnInputOverListener(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the register in initViews and cancels Picasso requests tagged with this activity
        // before the base class tears down.
        EventBus.getDefault().unregister(this);
        Picasso.with(this).cancelTag(this);
        super.onDestroy();
    }

    @Override
    public void onInputComplete(String text) {
        // Every completed plate overwrites the plate number, so params always holds the latest
        // input, even before any query finishes.
        params.put("plateNumber", text);
    }

    @Override
    public boolean isProvinceValid(String result) {
        // The province check is the result of the plate query: it returns whatever plateQueried
        // holds when queryPlate returns, while the query callbacks update the flag.
        return queryPlate(result);
    }

    /**
     * Reads only the first element of the returned array; each key is optional, and an absent key
     * leaves the matching hint or params entry untouched. For example {"vinLength":6,"cityId":"x"}
     * changes the VIN hint to the last-6 prompt and stores cityId "x". Any cityName already in
     * params, from onEvent or an earlier query, is kept.
     */
    private void applyQueryResult(JsonArray data) {
        JsonObject item = data.get(0).getAsJsonObject();
        if (item.has("vinLength")) {
            int len = item.get("vinLength").getAsInt();
            setVinHint(len, edCarVin);
        }
        if (item.has("engineNoLength")) {
            int len = item.get("engineNoLength").getAsInt();
            setVinHint(len, edEnginNo);
        }
        if (item.has("cityId")) {
            String cityId = item.get("cityId").getAsString();
            params.put("cityId", cityId);
        }
        if (item.has("cityName")) {
            String cityName = item.get("cityName").getAsString();
            params.put("cityName", cityName);
        }
    }

    /**
     * The values 99 and 0 both select the full-number prompt; any other length is formatted into
     * the last-N prompt, so 6 yields the prompt for the last 6 characters.
     */
    private void setVinHint(int length, EditText editTextView) {
        if (length == 99 || length == 0) {
            editTextView.setHint("请输入完整的车架号");
        } else {
            editTextView.setHint(String.format("请输入车架号后%1$s位", String.valueOf(length)));
        }
    }

    private void showMessage(String message) {
        UiHelper.showToast(message);
    }

    /**
     * Checks run in order: plate, then VIN, then engine number. The first failure shows a toast
     * and returns, so params is only filled and sent once all three pass.
     */
    @OnClick(R.id.btn_save)
    public void onClickSave() {
        // Debounces repeated taps so one save does not start two requests.
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        // Only the presence of the key is checked; onInputComplete stores the plate once all seven
        // characters are in, and an edited plate is stored from the start.
        if (!params.keySet().contains("plateNumber")) {
            UiHelper.showToast("请输入正确的车牌号");
            return;
        }
        // getTrimmedText removes every space, so a VIN typed as only spaces counts as empty and is
        // rejected.
        String carVin = getTrimmedText(edCarVin);
        if (TextUtils.isEmpty(carVin)) {
            UiHelper.showToast("请输入正确的车架号");
            return;
        }
        String enginNO = getTrimmedText(edEnginNo);
        if (TextUtils.isEmpty(enginNO)) {
            UiHelper.showToast("请输入正确的发动机号");
            return;
        }
        // The id is sent only when the incoming record carries a non-empty one; a record without
        // an id is submitted without that key.
        if (!TextUtils.isEmpty(plateNumberInfo.id)) {
            params.put("id", plateNumberInfo.id);
        }
        // User id and phone come from the logged-in user, not from the form; the channel is a
        // fixed string shared with queryPlate.
        params.put("userId", BaseApplication.getCurrentUser().getId());
        params.put("vin", carVin);
        params.put("engineNo", enginNO);
        params.put("channel", "chexingyi");
        params.put("phone", BaseApplication.getCurrentUser().getPhone());
        // Optional fields are put even when empty, so they go out as empty strings and replace any
        // values left in params from onEvent.
        params.put("carPhone", getTrimmedText(edCarPhone));
        params.put("carName", getTrimmedText(edCarName));
        params.put("CardNo", getTrimmedText(edCardNo));
        params.put("FilePhone", getTrimmedText(edFilePhone));
        params.put("FileNumber", getTrimmedText(edFileNumber));
        params.put("CheliangZhengShu", getTrimmedText(edCarLogin));
        params.put("XingShiZhengHao", getTrimmedText(edDrivingNumber));

        submitSave();
    }

    /**
     * Trims the ends and then removes each remaining space character, e.g. " AB 12 " becomes
     * "AB12"; other whitespace such as tabs inside the text is kept.
     */
    private String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim().replace(" ", "");
    }

    /**
     * Shows a help picture for the tapped button in a plain dialog.
     */
    @OnClick({R.id.iv_btn_vin, R.id.iv_btn_engine, R.id.tv_btn_driver, R.id.tv_btn_qbcode, R.id.tv_btn_driver_back,
            R.id.tv_btn_driving, R.id.tv_btn_driving_back})
    public void onClickImageBtn(View v) {
        if (DisplayUtils.isFastDoubleClick()) {
            return;
        }
        int imageId;
        int id = v.getId();
        if (id == R.id.iv_btn_vin) {
            imageId = R.drawable.ic_violate_vin_no;
        } else if (id == R.id.iv_btn_engine) {
            imageId = R.drawable.ic_violate_engin_no;
        } else if (id == R.id.tv_btn_driving) {
            imageId = R.drawable.ic_violate_driving;
        } else if (id == R.id.tv_btn_driver) {
            imageId = R.drawable.ic_violate_driver;
        } else if (id == R.id.tv_btn_qbcode) {
            imageId = R.drawable.ic_violate_qbcode;
        } else if (id == R.id.tv_btn_driver_back) {
            imageId = R.drawable.ic_violate_driver_back;
        } else {
            // The final branch also catches any id not listed above, which then shows the
            // driving-back picture.
            imageId = R.drawable.ic_violate_driving_back;
        }
        // Inflated with no parent because the dialog's setView supplies the container.
        ImageView imageView = (ImageView) getLayoutInflater().inflate(R.layout.layout_image, null);
        ImageLoaderUtils.loadResourceImage(this, imageId, imageView);
        new AlertDialog.Builder(this).setView(imageView).show();
    }

    @OnClick({R.id.iv_driver, R.id.iv_qb_code, R.id.iv_driver_back, R.id.iv_driving, R.id.iv_driving_back})
    public void onClickImageView(View view) {
        // Only a slot that already shows a picture opens the preview; tapping an empty slot does
        // nothing.
        ImageView imageView = (ImageView) view;
        if (imageView.getDrawable() != null) {
            new ImagePreviewDialog(this, imageView.getDrawable()).show();
        }
    }

    /**
     * Clears one photo slot by following the tag chain set in onEvent, from close button to
     * trigger view to ImageView to params key.
     */
    @OnClick({R.id.iv_btn_driver_close, R.id.iv_btn_qbcode_close, R.id.iv_btn_driver_back_close,
            R.id.iv_btn_driving_close, R.id.iv_btn_driving_back_close})
    public void onClickImageClose(View v) {
        ImageView closeBtn = (ImageView) v;
        View triggerView = (View) closeBtn.getTag();
        ImageView imageView = (ImageView) triggerView.getTag();
        String key = (String) imageView.getTag();
        if (closeBtn.isShown()) {
            closeBtn.setVisibility(View.GONE);
        }
        if (imageView.isShown()) {
            imageView.setVisibility(View.GONE);
        }
        if (!triggerView.isShown()) {
            triggerView.setVisibility(View.VISIBLE);
        }
        // Removing the key means the next save sends no URL for this slot.
        params.remove(key);
    }


    /**
     * Runs when an upload trigger is tapped and must come before the take callbacks, because it
     * stores the trigger, image, key and close button they will update.
     */
    @Override
    public void onClick(View v) {
        currentTriggerView = v;
        currentImageView = (ImageView) v.getTag();
        currentImageKey = (String) currentImageView.getTag();
        currentCloseView = getCloseButtonForKey();
        new AlertDialog.Builder(this).setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the album, limited to one image, and index 1 is the camera; both set
                // the same compression, capping width and height at 800 before upload.
                if (which == 0) {
                    getTakePhoto().setCompressConfig(new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create(), true);
                    getTakePhoto().onPickMultiple(1);
                } else {
                    getTakePhoto().setCompressConfig(new CompressConfig.Builder().setMaxWidth(800).setMaxHeight(800).create(), true);
                    getTakePhoto().onPickFromCapture();
                }
            }
        }).show();
    }

    /**
     * Moves the current slot between two states: a filled slot shows the image and close button
     * and hides the trigger, and an empty slot shows only the trigger.
     */
    private void updateImageVisibility(boolean success) {
        if (success) {
            if (!currentImageView.isShown()) {
                currentImageView.setVisibility(View.VISIBLE);
            }
            if (!currentCloseView.isShown()) {
                currentCloseView.setVisibility(View.VISIBLE);
            }
            if (currentTriggerView.isShown()) {
                currentTriggerView.setVisibility(View.GONE);
            }
        } else {
            if (!currentTriggerView.isShown()) {
                currentTriggerView.setVisibility(View.VISIBLE);
            }
            if (currentImageView.isShown()) {
                currentImageView.setVisibility(View.GONE);
            }
            if (currentCloseView.isShown()) {
                currentCloseView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        // Back first closes an open province popup and consumes the key event; only when no popup
        // is showing does the default handling, such as leaving the screen, run.
        if (KeyEvent.KEYCODE_BACK == keyCode && ViolatePopupHelper.getInstance(this, editLayout).isShowing()) {
            ViolatePopupHelper.getInstance(this, editLayout).dismiss();
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    /**
     * Uploads the compressed image file; the loading indicator is hidden in both callbacks, so it
     * never stays up after a result or error.
     */
    @Override
    public void takeSuccess(TResult result) {
        showLoading();
        addSubscription(ImageUploader.uploadImage(result.tImage.compressPath)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String fileUrl) {
                        hideLoading();
                        // A returned string that is not a network URL is treated as a failed
                        // upload, the same as an error, and the slot is reset to empty.
                        if (ImageLoaderUtils.isNetworkUrl(fileUrl)) {
                            updateImageVisibility(true);
                            ImageLoaderUtils.loadEmptyImage(ViolateEditActivity.this, fileUrl, currentImageView);//显示图片
                            // The URL is stored only after the image is shown, under the key
                            // recorded by onClick.
                            saveImageUrl(fileUrl);//保存图片地址
                        } else {
                            UiHelper.showToast("图片上传失败，请重试~");
                            updateImageVisibility(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        UiHelper.showToast("图片上传失败，请重试~");
                        updateImageVisibility(false);
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * A picker failure resets the slot to empty; the message argument is not shown.
     */
    @Override
    public void takeFail(TResult result, String msg) {
        UiHelper.showToast("图片上传失败，请重试~");
        updateImageVisibility(false);
    }

    @Override
    public void takeCancel() {
        //do nothing
    }

    /**
     * Stores the URL only for the five known slot keys; any other key stores nothing. For these
     * keys the effect is the same as putting it under currentImageKey.
     */
    private void saveImageUrl(String fileUrl) {
        if (TextUtils.equals(currentImageKey, "DriverUrl")) {
            params.put("DriverUrl", fileUrl);
        } else if (TextUtils.equals(currentImageKey, "QRCode")) {
            params.put("QRCode", fileUrl);
        } else if (TextUtils.equals(currentImageKey, "DriverSecondUrl")) {
            params.put("DriverSecondUrl", fileUrl);
        } else if (TextUtils.equals(currentImageKey, "DrivingUrl")) {
            params.put("DrivingUrl", fileUrl);
        } else if (TextUtils.equals(currentImageKey, "DrivingSecondUrl")) {
            params.put("DrivingSecondUrl", fileUrl);
        }
    }

    /**
     * Maps the current key to its bound close button; a key matching none of the first four falls
     * through to the driving-back close button.
     */
    private ImageView getCloseButtonForKey() {
        return TextUtils.equals(currentImageKey, "DriverUrl") ? ivBtnDriverClose :
                TextUtils.equals(currentImageKey, "QRCode") ? ivBtnQbClose :
                        TextUtils.equals(currentImageKey, "DriverSecondUrl") ? ivBtnDriverBackClose :
                                TextUtils.equals(currentImageKey, "DrivingUrl") ? ivBtnDrivingClose :
                                        ivBtnDrivingBackClose;

    }

    /**
     * Sends the collected params; only a result code of 0 counts as success. Success posts the
     * save event so other screens can react and then closes this one, while any other code keeps
     * the form open for a retry.
     */
    private void submitSave() {
        showLoading();
        addSubscription(violateService.addPlate(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonObject>>() {
                    @Override
                    public void call(Result<JsonObject> jsonObjectResult) {
                        hideLoading();
                        if (jsonObjectResult.code == 0) {
                            UiHelper.showToast("保存成功～");
                            EventBus.getDefault().post(ViolateUtils.saveSuccessEvent);
                            finish();
                        } else {
                            UiHelper.showToast("保存失败～");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideLoading();
                        // A transport or parse failure shows the message derived from the
                        // throwable and logs it; the form stays as entered.
                        UiHelper.showToast(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
    }

    /**
     * Asks for the cities that match the plate. Success needs code 0 and data that is neither null
     * nor JsonNull; anything else clears plateQueried and shows the server's message or the error
     * text.
     */
    private boolean queryPlate(String plateNumber) {
        addSubscription(violateService.getPlateCities("chexingyi", plateNumber)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Result<JsonArray>>() {
                    @Override
                    public void call(Result<JsonArray> jsonArrayResult) {
                        if (jsonArrayResult.code == 0 && jsonArrayResult.data != null && !jsonArrayResult.data.isJsonNull()) {
                            plateQueried = true;
                            applyQueryResult(jsonArrayResult.data);
                        } else {
                            plateQueried = false;
                            showMessage(jsonArrayResult.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        plateQueried = false;
                        showMessage(ErrorHelper.getErrorMessage(throwable));
                        ErrorLogger.log(throwable, throwable.getMessage());
                    }
                }));
        // Returns the flag as it stands when this method returns; the callbacks above set it when
        // the response is handled.
        return plateQueried;
    }

    /**
     * Sticky, so a PlateNumberInfo posted before this screen registered is still delivered.
     * Removing it afterwards stops the same record from reaching a later registration.
     */
    @Subscribe(sticky = true)
    public void onEvent(PlateNumberInfo info) {
        plateNumberInfo = info;
        EventBus.getDefault().removeStickyEvent(info);
        // A record with a plate means edit mode: the plate is shown, stored and locked against
        // editing. Without a plate the screen is in add mode.
        if (!TextUtils.isEmpty(plateNumberInfo.plateNumber)) {
            editLayout.setInputText(plateNumberInfo.plateNumber);
            params.put("plateNumber", plateNumberInfo.plateNumber);
            editLayout.disableInput();//不能编辑
            setTitle("编辑车牌");
        } else {
            setTitle("添加车牌");
        }
        // Cities from the record are stored so an edited plate can be saved without a new query.
        if (!TextUtils.isEmpty(plateNumberInfo.cityId)) {
            params.put("cityId", plateNumberInfo.cityId);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.cityName)) {
            params.put("cityName", plateNumberInfo.cityName);
        }
        // Only non-empty values replace the text fields; empty ones leave the layout's defaults.
        if (!TextUtils.isEmpty(plateNumberInfo.vin)) {
            edCarVin.setText(plateNumberInfo.vin);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.engineNo)) {
            edEnginNo.setText(plateNumberInfo.engineNo);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.carName)) {
            edCarName.setText(plateNumberInfo.carName);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.carPhone)) {
            edCarPhone.setText(plateNumberInfo.carPhone);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.FilePhone)) {
            edFilePhone.setText(plateNumberInfo.FilePhone);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.CardNo)) {
            edCardNo.setText(plateNumberInfo.CardNo);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.FileNumber)) {
            edFileNumber.setText(plateNumberInfo.FileNumber);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.XingShiZhengHao)) {
            edDrivingNumber.setText(plateNumberInfo.XingShiZhengHao);
        }
        if (!TextUtils.isEmpty(plateNumberInfo.CheliangZhengShu)) {
            edCarLogin.setText(plateNumberInfo.CheliangZhengShu);
        }

        // Wires the driver slot's tag chain and click handler. A stored URL shows the image and
        // close button and is put back into params, so saving without changes keeps it. Without a
        // URL the slot starts empty. The next four blocks repeat this for the other slots.
        View triggerV = findViewById(R.id.tv_btn_driver_upload);
        ImageView targetV = (ImageView) findViewById(R.id.iv_driver);
        ivBtnDriverClose.setTag(triggerV);
        triggerV.setTag(targetV);
        targetV.setTag("DriverUrl");
        triggerV.setOnClickListener(this);
        if (!TextUtils.isEmpty(plateNumberInfo.DriverUrl)) {
            triggerV.setVisibility(View.GONE);
            targetV.setVisibility(View.VISIBLE);
            ivBtnDriverClose.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadEmptyImage(this, plateNumberInfo.DriverUrl, targetV);
            params.put("DriverUrl", plateNumberInfo.DriverUrl);
        } else {//隐藏
            if (!triggerV.isShown()) {
                triggerV.setVisibility(View.VISIBLE);
            }
            if (targetV.isShown()) {
                targetV.setVisibility(View.GONE);
            }
            if (ivBtnDriverClose.isShown()) {
                ivBtnDriverClose.setVisibility(View.GONE);
            }
        }
        // QR code slot, using the key "QRCode".
        triggerV = findViewById(R.id.tv_btn_qbcode_upload);
        targetV = (ImageView) findViewById(R.id.iv_qb_code);
        ivBtnQbClose.setTag(triggerV);
        triggerV.setTag(targetV);
        targetV.setTag("QRCode");
        triggerV.setOnClickListener(this);
        if (!TextUtils.isEmpty(plateNumberInfo.QRCode)) {
            triggerV.setVisibility(View.GONE);
            targetV.setVisibility(View.VISIBLE);
            ivBtnQbClose.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadEmptyImage(this, plateNumberInfo.QRCode, targetV);
            params.put("QRCode", plateNumberInfo.QRCode);
        } else {//隐藏
            if (!triggerV.isShown()) {
                triggerV.setVisibility(View.VISIBLE);
            }
            if (targetV.isShown()) {
                targetV.setVisibility(View.GONE);
            }
            if (ivBtnQbClose.isShown()) {
                ivBtnQbClose.setVisibility(View.GONE);
            }
        }

        // Driver back slot, using the key "DriverSecondUrl".
        triggerV = findViewById(R.id.tv_btn_driver_back_upload);
        targetV = (ImageView) findViewById(R.id.iv_driver_back);
        ivBtnDriverBackClose.setTag(triggerV);
        triggerV.setTag(targetV);
        targetV.setTag("DriverSecondUrl");
        triggerV.setOnClickListener(this);
        if (!TextUtils.isEmpty(plateNumberInfo.DriverSecondUrl)) {
            triggerV.setVisibility(View.GONE);
            targetV.setVisibility(View.VISIBLE);
            ivBtnDriverBackClose.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadEmptyImage(this, plateNumberInfo.DriverSecondUrl, targetV);
            params.put("DriverSecondUrl", plateNumberInfo.DriverSecondUrl);
        } else {//隐藏
            if (!triggerV.isShown()) {
                triggerV.setVisibility(View.VISIBLE);
            }
            if (targetV.isShown()) {
                targetV.setVisibility(View.GONE);
            }
            if (ivBtnDriverBackClose.isShown()) {
                ivBtnDriverBackClose.setVisibility(View.GONE);
            }
        }

        // Driving front slot, using the key "DrivingUrl".
        triggerV = findViewById(R.id.tv_btn_driving_upload);
        targetV = (ImageView) findViewById(R.id.iv_driving);
        ivBtnDrivingClose.setTag(triggerV);
        triggerV.setTag(targetV);
        targetV.setTag("DrivingUrl");
        triggerV.setOnClickListener(this);
        if (!TextUtils.isEmpty(plateNumberInfo.DrivingUrl)) {
            triggerV.setVisibility(View.GONE);
            targetV.setVisibility(View.VISIBLE);
            ivBtnDrivingClose.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadEmptyImage(this, plateNumberInfo.DrivingUrl, targetV);
            params.put("DrivingUrl", plateNumberInfo.DrivingUrl);
        } else {//隐藏
            if (!triggerV.isShown()) {
                triggerV.setVisibility(View.VISIBLE);
            }
            if (targetV.isShown()) {
                targetV.setVisibility(View.GONE);
            }
            if (ivBtnDrivingClose.isShown()) {
                ivBtnDrivingClose.setVisibility(View.GONE);
            }
        }

        // Driving back slot, using the key "DrivingSecondUrl"; getCloseButtonForKey's fallback
        // also points at this slot's close button.
        triggerV = findViewById(R.id.tv_btn_driving_back_upload);
        targetV = (ImageView) findViewById(R.id.iv_driving_back);
        ivBtnDrivingBackClose.setTag(triggerV);
        triggerV.setTag(targetV);
        targetV.setTag("DrivingSecondUrl");
        triggerV.setOnClickListener(this);
        if (!TextUtils.isEmpty(plateNumberInfo.DrivingSecondUrl)) {
            triggerV.setVisibility(View.GONE);
            targetV.setVisibility(View.VISIBLE);
            ivBtnDrivingBackClose.setVisibility(View.VISIBLE);
            ImageLoaderUtils.loadEmptyImage(this, plateNumberInfo.DrivingSecondUrl, targetV);
            params.put("DrivingSecondUrl", plateNumberInfo.DrivingSecondUrl);
        } else {//隐藏
            if (!triggerV.isShown()) {
                triggerV.setVisibility(View.VISIBLE);
            }
            if (targetV.isShown()) {
                targetV.setVisibility(View.GONE);
            }
            if (ivBtnDrivingBackClose.isShown()) {
                ivBtnDrivingBackClose.setVisibility(View.GONE);
            }
        }
    }
}
