/*
 * Lets the user add a new passenger, or edit one passed in under the PASSENGER extra, and saves it
 * through UserApi. initView picks the mode: a null extra means add, otherwise the form is
 * pre-filled from that passenger. The birthday text is filled when an 18-character card number is
 * typed, or set from the date picker. On submit, validatePassenger checks the name, the mobile,
 * the card number, and that the birthday matches the card's date digits. Only then is saveIdentity
 * or updateIdentity called, and a successful result is put back into the launching intent and
 * returned with RESULT_OK.
 */
package com.ralrovio.android.prilalio.life.ui.common.passenger;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ralrovio.android.prilalio.life.AppContext;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.UserApi;
import prilalio.common.model.Passenger;
import com.ralrovio.android.prilalio.life.model.Result;
import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.util.DateUtils2;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.Validator;
import prilalio.common.util.log.ErrorLogger;
import prilalio.common.widget.materialedittext.validator.RegexValidator;
import prilalio.common.widget.mobile.MobileLayout;

import com.rengwuxian.materialedittext.MaterialEditText;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class EditPassengerActivity extends
		SwipeBackActivity {

	/**
	 * Intent extra key used both for the incoming passenger to edit and for the saved passenger
	 * handed back to the caller.
	 */
	public final static String PASSENGER = "_passenger";
	@BindView(R.id.radio_group_passenger_type)
	RadioGroup radioGroupPassengerType;
	@BindView(R.id.radio_child)
	AppCompatRadioButton radioChild;
	@BindView(R.id.radio_baby)
	AppCompatRadioButton radioBaby;
	@BindView(R.id.et_passenger_name)
	MaterialEditText etPassengerName;
	@BindView(R.id.layout_mobile)
	MobileLayout layoutMobile;
	@BindView(R.id.tv_card_type)
	TextView tvCardType;
	@BindView(R.id.et_card_no)
	MaterialEditText etCardNo;
	@BindView(R.id.tv_birthday)
	TextView tvBirthday;
	@BindView(R.id.btn_confirm)
	AppCompatButton btnConfirm;
	private UserApi userApi;
	/**
	 * Null in add mode; in edit mode holds the passenger from the intent, which onPassengerSubmit
	 * changes in place before sending it to updateIdentity.
	 */
	private Passenger passenger;
	/**
	 * Built on the first birthday click and reused afterwards, so its starting date comes from the
	 * birthday text at that first click.
	 */
	private DatePickerDialog birthdayPickerDialog;
	/**
	 * Only choice the card type dialog offers; the chosen text becomes the cardType sent to the
	 * server.
	 */
	private final String[] cardTypes = {"身份证"};

	@Override
	protected int getLayoutId () {
		return R.layout.act_edit_passenger;
	}

	@Override
	protected void initView () {
		Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
		// Whether this extra is present decides add versus edit mode, including which API call
		// onPassengerSubmit makes.
		passenger = getIntent().getParcelableExtra(PASSENGER);
		if (passenger == null) {
			toolbar.setTitle(R.string.add_passenger);
		} else {
			toolbar.setTitle(R.string.edit_passenger);
			// Type codes match onPassengerSubmit: 1 adult, 2 child, 3 baby; any other value leaves
			// the radio group at its layout default.
			if (passenger.type == 2) { // 儿童
				radioChild.setChecked(true);
			} else if (passenger.type == 3) { // 婴儿
				radioBaby.setChecked(true);
			}
			etPassengerName.setText(passenger.name);
			layoutMobile.setMobile(passenger.phone);
			tvCardType.setText(passenger.cardType);
			etCardNo.setText(passenger.idCard);
		}
		setupToolbar(toolbar);
	}

	/**
	 * Created on first submit and cached for later requests.
	 */
	private UserApi getUserApi () {
		if (userApi == null) {
			userApi = BlmRetrofit.get().create(UserApi.class);
		}
		return userApi;
	}

	@OnTextChanged(value = R.id.et_card_no, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
	void inputCardNo (CharSequence text) {
		// Only a full 18-character number is parsed: characters 6–9, 10–11 and 12–13 become year,
		// month and day, so digits 19900115 at those positions show as 1990-01-15. Shorter input
		// leaves the birthday text unchanged.
		if (text.length() == 18) {
			tvBirthday.setText(String.format("%1$s-%2$s-%3$s", text.subSequence(6, 10), text.subSequence(10, 12), text.subSequence(12, 14)));
		}
	}

	@OnClick(R.id.layout_card_type)
	void choiceCartType () {
		new AlertDialog.Builder(this).setTitle("证件类型").setItems(cardTypes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick (DialogInterface dialog, int which) {
				tvCardType.setText(cardTypes[which]);
			}
		}).show();
	}

	@OnClick(R.id.layout_birth_date)
	void choseBirthday () {
		if (birthdayPickerDialog == null) {
			String birthday = tvBirthday.getText().toString();
			int year, month, day;
			// With no birthday yet the picker opens at 1990-01-01; otherwise the text is read by
			// fixed positions, which relies on the yyyy-MM-dd form written by inputCardNo and
			// onDateSet.
			if (birthday.length() == 0) {
				year = 1990;
				month = 1;
				day = 1;
			} else {
				year = Integer.parseInt(birthday.substring(0, 4));
				month = Integer.parseInt(birthday.substring(5, 7));
				day = Integer.parseInt(birthday.substring(8, 10));
			}
			// The constructor gets month - 1 because the picker's months are zero-based; onDateSet
			// adds one back and zero-pads month and day, so year 1990, monthOfYear 0, day 5
			// becomes 1990-01-05, the form validatePassenger compares with the card digits.
			birthdayPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String month, day;
					if (monthOfYear < 9) {
						month = "-0" + (monthOfYear + 1);
					} else {
						month = "-" + (monthOfYear + 1);
					}
					if (dayOfMonth < 10) {
						day = "-0" + dayOfMonth;
					} else {
						day = "-" + dayOfMonth;
					}
					tvBirthday.setText(year + month + day);
				}
			}, year, month - 1, day);

			DatePicker datePicker = birthdayPickerDialog.getDatePicker();
			datePicker.setCalendarViewShown(true);
			// Selectable dates run from 1900-01-01 up to the current moment.
			datePicker.setMinDate(DateUtils2.parseDate("1900-01-01 00:00:00").getTime());// 最小年1900
			datePicker.setMaxDate(System.currentTimeMillis());// 最大年当前时间
		}
		birthdayPickerDialog.show();
	}

	@OnClick(R.id.btn_confirm)
	void onPassengerSubmit () {
		// A tap too soon after the previous one is dropped so one double tap does not send two
		// requests.
		if (DisplayUtils.isFastDoubleClick()) {
			return;
		}
		if (passenger == null) {
			if (validatePassenger()) {
				// The button stays disabled until a response arrives; each failure path below
				// re-enables it so the user can retry.
				btnConfirm.setEnabled(false);
				showProgressDialog();
				Passenger _passenger = new Passenger();
				_passenger.setName(etPassengerName.getText().toString());
				_passenger.idCard = etCardNo.getText().toString();
				_passenger.cardType = tvCardType.getText().toString();
				// Maps the checked radio to type code 1, 2 or 3; with nothing checked the type
				// keeps whatever value the new Passenger starts with.
				switch (radioGroupPassengerType.getCheckedRadioButtonId()) {
					case R.id.radio_adult:
						_passenger.type = 1;
						break;
					case R.id.radio_child:
						_passenger.type = 2;
						break;
					case R.id.radio_baby:
						_passenger.type = 3;
						break;
					default:
						break;
				}
				_passenger.bornDate = tvBirthday.getText().toString();
				_passenger.userId = AppContext.getCurrentUser().getId();
				_passenger.phone = layoutMobile.getMobile();
				// Results are observed on the main thread because the callbacks update views, show
				// toasts and finish the activity.
				addSubscriptions(getUserApi().saveIdentity(_passenger).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Passenger>>() {
					@Override
					public void onCompleted () {
						// onError dismisses the dialog itself, since an Rx observer gets either
						// onCompleted or onError, not both.
						dismissProgressDialog();
					}

					@Override
					public void onError (Throwable e) {
						dismissProgressDialog();
						UiHelper.showToast("保存失败，请重试~");
						btnConfirm.setEnabled(true);
						ErrorLogger.log(e, e.getMessage());
					}

					@Override
					public void onNext (Result<Passenger> passengerResult) {
						// Success needs code 0 and non-null data; the server's copy of the
						// passenger, not the local one, is returned to the caller.
						if (passengerResult.code == 0 && passengerResult.data != null) {
							setResult(RESULT_OK, getIntent().putExtra(PASSENGER, passengerResult.data));
							finish();
						} else {
							UiHelper.showToast("保存失败，请重试~");
							btnConfirm.setEnabled(true);
						}
					}
				}));
			}
		} else { // 修改
			// Edit mode writes the form into the existing passenger and sends it to
			// updateIdentity, with the same callbacks as add mode.
			if (validatePassenger()) {
				btnConfirm.setEnabled(false);
				showProgressDialog();
				passenger.setName(etPassengerName.getText().toString());
				passenger.cardType = tvCardType.getText().toString();
				passenger.idCard = etCardNo.getText().toString();
				switch (radioGroupPassengerType.getCheckedRadioButtonId()) {
					case R.id.radio_adult:
						passenger.type = 1;
						break;
					case R.id.radio_child:
						passenger.type = 2;
						break;
					case R.id.radio_baby:
						passenger.type = 3;
						break;
					default:
						break;
				}
				passenger.bornDate = tvBirthday.getText().toString();
				passenger.phone = layoutMobile.getMobile();
				passenger.userId = AppContext.getCurrentUser().getId();
				addSubscriptions(getUserApi().updateIdentity(passenger).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Passenger>>() {
					@Override
					public void onCompleted () {
						dismissProgressDialog();
					}

					@Override
					public void onError (Throwable e) {
						dismissProgressDialog();
						UiHelper.showToast("保存失败，请重试~");
						btnConfirm.setEnabled(true);
						ErrorLogger.log(e, e.getMessage());
					}

					@Override
					public void onNext (Result<Passenger> passengerResult) {
						if (passengerResult.code == 0 && passengerResult.data != null) {
							setResult(RESULT_OK, getIntent().putExtra(PASSENGER, passengerResult.data));
							finish();
						} else {
							UiHelper.showToast("保存失败，请重试~");
							btnConfirm.setEnabled(true);
						}
					}
				}));
			}
		}
	}

	/**
	 * Checks run in order and stop at the first failure, which shows a toast and, for the name and
	 * card fields, an inline error with focus. The name needs at least two characters and must
	 * pass isChineseOrLetters; the mobile must be 11 digits per the regex.
	 */
	private boolean validatePassenger () {
		if (etPassengerName.length() == 0) {
			UiHelper.showToast("还没输入乘客姓名");
			etPassengerName.setError("还没输入乘客姓名");
			etPassengerName.requestFocus();
		} else if (etPassengerName.length() < 2) {
			UiHelper.showToast("乘客姓名输入不完整");
			etPassengerName.setError("乘客姓名输入不完整");
			etPassengerName.requestFocus();
		} else if (!Validator.isChineseOrLetters(etPassengerName.getText().toString())) {
			UiHelper.showToast("请输入乘客真实姓名");
			etPassengerName.setError("请输入乘客真实姓名");
			etPassengerName.requestFocus();
		} else if (!layoutMobile.validate(new RegexValidator("请输入正确的手机号", "^[0-9]\\d{10}$"))) {
			UiHelper.showToast("请输入正确的手机号");
			layoutMobile.requestFocus();
		} else {
			String cardNo = etCardNo.getText().toString();
			if (!Validator.isIdCard(cardNo)) {
				UiHelper.showToast("输入身份证号有误");
				etCardNo.setError("输入身份证号有误");
				etCardNo.requestFocus();
				return false;
			} else if (!tvBirthday.getText().toString().replaceAll("-", "").equals(cardNo.substring(6, 14))) {
				UiHelper.showToast("输入出生日期不对");
				return false;
			}
			return true;
		}
		// Reached by the name and mobile failures, which leave the else-if chain without
		// returning.
		return false;
	}
}
