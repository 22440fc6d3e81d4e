/*
 * Shows a ride order's driver card, its status and follow-up content, and lets the rider rate and
 * tag the driver. initView takes one of two paths from the launch intent. A non-zero
 * cancel_car_state draws a cancellation message from the passed Driver, while zero fetches the
 * order by id and type and passes it to initData. initData stores the OrderDetail as
 * main_content's tag, then adds either a cancellation message or a price panel, and adds a rating
 * block for the yidao channel. The first rating change adds the tag widget, whose five TextViews
 * are shared through tvEvaluateDriverArray; submitEvaluate later reads the stored tag and
 * mRatingBar to post the comment.
 */
package com.ralrovio.android.prilalio.life.ui.specialcar;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.joooonho.SelectableRoundedImageView;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.api.SpecialCarApi;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.order.OrderDetail;

import prilalio.common.activity.SwipeBackActivity;
import prilalio.common.model.Driver;
import prilalio.common.support.ImageLoaderUtils;
import prilalio.common.util.BrowserLauncher;
import prilalio.common.util.DisplayUtils;
import prilalio.common.util.FormatUtils;
import prilalio.common.util.UiHelper;
import prilalio.common.util.log.ErrorLogger;
import org.greenrobot.eventbus.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Layout comes from getLayoutId and views are set up in initView; the activity itself is the click
 * listener for the five evaluation tags.
 */
public class SpecialCarDriverActivity extends SwipeBackActivity implements View.OnClickListener {
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.main_content)
	LinearLayout main_content;
	@BindView(R.id.tv_order_state)
	TextView tvOrderState;
	/**
	 * The tag views of the evaluation widget, indexed 0 to 4. It stays null until
	 * addEvaluateWidget runs, and that null check stops the widget being added again and stops
	 * onRatingChanged from touching tags that do not exist yet.
	 */
	TextView[] tvEvaluateDriverArray;
	/**
	 * Order id and type from the intent; set only when cancel_car_state is 0, and queryOrder sends
	 * them again on each retry.
	 */
	private String orderId;
	private String orderType;
	/**
	 * Rating bar of the evaluation block, assigned only for yidao orders in initData;
	 * submitEvaluate sends its rating, truncated to int, as the score.
	 */
	private RatingBar mRatingBar;

	@Override
	protected int getLayoutId() {
		return R.layout.act_special_car_driver;
	}

	@Override
	protected void initView() {
		setupToolbar(toolbar);
		Intent intent = getIntent();
		// A missing extra defaults to 0, which takes the network path; 1 and 3 pick their own
		// cancel messages and any other non-zero value picks the generic one.
		int state = intent.getIntExtra("cancel_car_state", 0);
		if (state == 0) {
			// The driver card stays hidden until the query returns; initData shows it again only
			// when the order has a driver.
			findViewById(R.id.layout_special_car_driver).setVisibility(View.INVISIBLE);
			orderId = intent.getStringExtra("order_id");
			orderType = intent.getStringExtra("order_type");
			queryOrder();
		} else {
			// No query is made on this path, so the state text is fixed and only the passed Driver
			// fills the card; a null driver keeps the card invisible through initDriver.
			Driver driver = intent.getParcelableExtra("car_driver");
			initDriver(driver);
			tvOrderState.setText("已取消");
			// The message view is built in code as 16sp text with the icon above it, centered
			// horizontally at the end of main_content.
			TextView textView = new TextView(this);
			textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setCompoundDrawablePadding(40);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_oh_my_god, 0, 0);
			if (state == 1) {
				textView.setText("您取消了订单");
			} else if (state == 3) {
				textView.setText("无人接单，订单已取消");
			} else {
				textView.setText("订单已取消");
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			main_content.addView(textView, params);
		}
	}

	private void queryOrder() {
		showProgressDialog();
		// The subscription is registered through addSubscriptions, and results are observed on the
		// main thread because the callbacks update views.
		addSubscriptions(BlmRetrofit.get().getOrderApi().queryOrderById(orderId, orderType)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<OrderDetail>>() {
					@Override
					public void onCompleted() {
						dismissProgressDialog();
					}

					@Override
					public void onError(Throwable e) {
						dismissProgressDialog();
						// An indefinite snackbar whose action calls queryOrder again, so the user
						// can retry from this screen; the dialog is dismissed here because
						// onCompleted does not follow onError.
						showSnackbar(toolbar, NetworkFactory.parseErrorMessage(e), Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								queryOrder();
							}
						});
					}

					@Override
					public void onNext(Result<OrderDetail> result) {
						// Success needs both code 0 and non-null data; any other result shows the
						// server message with the same retry action.
						if (result.code == 0 && result.data != null) {
							initData(result.data);
						} else {
							showSnackbar(toolbar, result.message, Snackbar.LENGTH_INDEFINITE, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									queryOrder();
								}
							});
						}
					}
				}));
	}

	/**
	 * Builds the content below the driver card by appending views to main_content; the cancel
	 * branch is checked first, so the price branch runs only when it did not match.
	 */
	private void initData(final OrderDetail orderDetail) {
		// Kept as the view tag so submitEvaluate can read channel, partnerId and id later without
		// another query.
		main_content.setTag(orderDetail);
		if (orderDetail.driver != null) {
			findViewById(R.id.layout_special_car_driver).setVisibility(View.VISIBLE);
		}
		initDriver(orderDetail.driver);
		tvOrderState.setText(orderDetail.displayStatus);
		// Status 8, 5, 6, 7 or -1 gets the cancel message, and its wording depends on whether the
		// order has a driver.
		if (orderDetail.status == 8 || orderDetail.status == 5 || orderDetail.status == 6 || orderDetail.status == 7 || orderDetail.status == -1) {
			TextView textView = new TextView(this);
			textView.setTextColor(ContextCompat.getColor(this, R.color.a1_black));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setCompoundDrawablePadding(40);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.ic_oh_my_god, 0, 0);
			if (orderDetail.driver != null) {
				textView.setText("您取消了订单");
			} else {
				textView.setText("订单已取消");
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			main_content.addView(textView, params);
		} else if (orderDetail.status == 4 || orderDetail.partnerStatusCode == 6) {
			View viewPriceDetail = getLayoutInflater().inflate(R.layout.layout_specialcar_price_detail, main_content, false);
			TextView tvPayPrice = (TextView) viewPriceDetail.findViewById(R.id.tv_pay_price);
			tvPayPrice.setText(FormatUtils.trimFloatZeros(orderDetail.price));
			TextView tvPriceDetail = (TextView) viewPriceDetail.findViewById(R.id.tv_price_detail);
			// Without a price detail the link is made INVISIBLE rather than GONE, so it still
			// takes up its space in the layout.
			if (orderDetail.priceDetail != null) {
				tvPriceDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DisplayUtils.isFastDoubleClick()) {
							orderDetail.priceDetail.title= "  车费详情  ";
							// The price detail goes out as a sticky EventBus event before the
							// activity opens, so PriceDetailActivity can still receive it after it
							// registers; the title is set on that same object first.
							EventBus.getDefault().postSticky(orderDetail.priceDetail);
							openActivity(PriceDetailActivity.class);
						}
					}
				});
			} else {
				tvPriceDetail.setVisibility(View.INVISIBLE);
			}
			main_content.addView(viewPriceDetail);

			// TextUtils.equals treats a null channel as not equal, so such orders get no rating
			// block.
			if (TextUtils.equals("yidao", orderDetail.channel)) {
				final LinearLayout layout_evaluate_driver = ((LinearLayout) getLayoutInflater().inflate(R.layout.layout_evaluate_driver, main_content, false));
				main_content.addView(layout_evaluate_driver);
				mRatingBar = (RatingBar) layout_evaluate_driver.findViewById(R.id.ratingbar_evaluate_driver);
				final TextView tvEvaluateDriver = (TextView) layout_evaluate_driver.findViewById(R.id.tv_evaluate_driver);
				// An order that already has a comment shows the driver's level as a read-only
				// indicator and gets no listener, so the tag widget is never added.
				if (1 == orderDetail.isCommented) {
					mRatingBar.setIsIndicator(true);
					mRatingBar.setRating(orderDetail.driver.level);
					tvEvaluateDriver.setText("您的评价让我们做的更好");
				} else {
					mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
						@Override
						public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
							// tvEvaluateDriverArray is null only until the tag widget has been
							// added, so later rating changes do not add it again.
							if (tvEvaluateDriverArray == null) {
								addEvaluateWidget(layout_evaluate_driver);
							}
							// The rating is truncated to int and mapped one step down to a tag
							// set, with 0 and 1 both using set 0. For example, 4 stars selects set
							// 3, and a fractional rating such as 3.5 falls into case 3.
							switch ((int) rating) {
								case 0:
									tvEvaluateDriver.setText("非常不满意，各方面都很差");
									SpecialCarDriverActivity.this.onRatingChanged(0);
									break;
								case 1:
									tvEvaluateDriver.setText("非常不满意，各方面都很差");
									SpecialCarDriverActivity.this.onRatingChanged(0);
									break;
								case 2:
									tvEvaluateDriver.setText("不满意，比较差");
									SpecialCarDriverActivity.this.onRatingChanged(1);
									break;
								case 3:
									tvEvaluateDriver.setText("一般，需要改善");
									SpecialCarDriverActivity.this.onRatingChanged(2);
									break;
								case 4:
									tvEvaluateDriver.setText("较满意，但仍可改善");
									SpecialCarDriverActivity.this.onRatingChanged(3);
									break;
								case 5:
									tvEvaluateDriver.setText("非常满意，无可挑剔");
									SpecialCarDriverActivity.this.onRatingChanged(4);
									break;
							}
						}
					});
				}
			}
		}

	}

	/**
	 * Fills the five tags from the string array for the given set, clears their selection and
	 * gives each a right-hand icon tinted with price_text_color; it does nothing before the tag
	 * widget exists.
	 */
	private void onRatingChanged(int rate) {
		if (tvEvaluateDriverArray != null) {
			ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.color.price_text_color);
			// The array is looked up by name at run time, so rate 2 resolves
			// evaluate_driver_array_2 in this package; the loop reads as many entries as the array
			// holds, and each needs a tag view at that index.
			String[] evaluateArray = getResources().getStringArray(getResources().getIdentifier("evaluate_driver_array_" + rate, "array", "com.ralrovio.android.prilalio.life"));
			for (int i = 0, length = evaluateArray.length; i < length; i++) {
				TextView tvEvaluate = tvEvaluateDriverArray[i];
				tvEvaluate.setText(evaluateArray[i]);
				// Sets 0 to 2 give every tag bitmap_cai, set 3 gives ic_zan to tags 0 to 3 and
				// bitmap_cai to tag 4, and set 4 gives every tag ic_zan.
				switch (rate) {
					case 0:
					case 1:
					case 2:
						tvEvaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_cai, 0);
						break;
					case 3:
						if (i == 4) {
							tvEvaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bitmap_cai, 0);
						} else {
							tvEvaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_zan, 0);
						}
						break;
					default:
						tvEvaluate.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_zan, 0);
						break;
				}

				// From API 23 a TextView can tint its compound drawables directly; older versions
				// tint the right drawable (index 2), the one just set, through DrawableCompat.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					tvEvaluate.setCompoundDrawableTintList(colorStateList);
				} else {
					DrawableCompat.setTintList(tvEvaluate.getCompoundDrawables()[2], colorStateList);
				}
				// Selection is cleared because the tag texts have just changed, so choices from
				// the previous set are not carried into the submission.
				tvEvaluate.setSelected(false);
			}
		}

	}

	/**
	 * Inflates the tag widget into the evaluation block, wires the five tags and the submit
	 * button, then slides the block up.
	 */
	private void addEvaluateWidget(final LinearLayout layout_evaluate_driver) {
		View viewEvaluate = getLayoutInflater().inflate(R.layout.layout_evaluate_driver_widget, layout_evaluate_driver, false);
		layout_evaluate_driver.addView(viewEvaluate);
		final EditText et_evaluate_driver = (EditText) viewEvaluate.findViewById(R.id.et_evaluate_driver);
		// Assigned before the lookups, so from here on the rating listener's null check never
		// calls this method again.
		tvEvaluateDriverArray = new TextView[5];
		for (int i = 0; i < 5; i++) {
			// Ids are resolved by name, tv_evaluate_driver_0 to tv_evaluate_driver_4, and each tag
			// click goes to this activity's onClick.
			TextView tvEvaluate = (TextView) viewEvaluate.findViewById(getResources().getIdentifier("tv_evaluate_driver_" + i, "id", "com.ralrovio.android.prilalio.life"));
			tvEvaluateDriverArray[i] = tvEvaluate;
			tvEvaluate.setOnClickListener(this);
		}
		viewEvaluate.findViewById(R.id.btn_submit_evaluate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The content is each selected tag's text followed by a comma, then the free text;
				// for example two tags A and B plus a note give "A,B,note". With no tag selected
				// and no text, a toast is shown and nothing is sent.
				StringBuilder sb = new StringBuilder();
				for (TextView textView : tvEvaluateDriverArray) {
					if (textView.isSelected()) {
						sb.append(textView.getText()).append(",");
					}
				}
				if (et_evaluate_driver.length() > 0) {
					sb.append(et_evaluate_driver.getText());
				}
				if (sb.length() > 0) {
					submitEvaluate(sb.toString());
				} else {
					UiHelper.showToast("请至少选择一个评价标语~");
				}
			}
		});

		// The layout moves up 170dp over 300 ms.
		ViewCompat.animate(layout_evaluate_driver)
				.translationY(-DisplayUtils.dpToPx(170f))
				.setDuration(300)
				.setInterpolator(new AccelerateDecelerateInterpolator()).start();
	}

	/**
	 * Fills the driver card from the Driver fields, or hides the card when driver is null; the
	 * call button dials driver.phone.
	 */
	private void initDriver(final Driver driver) {
		if (driver == null) {
			findViewById(R.id.layout_special_car_driver).setVisibility(View.INVISIBLE);
		} else {
			SelectableRoundedImageView photo = ButterKnife.findById(this, R.id.iv_driver_photo);
			ImageLoaderUtils.loadImageWithPlaceholder(this, driver.avatar, R.mipmap.img_user_default, photo);
			TextView name = ButterKnife.findById(this, R.id.tv_driver_name);
			// The name and plate number are joined by two spaces.
			name.setText(String.format("%1$s  %2$s", driver.name, driver.carNo));
			TextView car = ButterKnife.findById(this, R.id.tv_driver_car);
			car.setText(driver.carName);
			RatingBar ratingBar = ButterKnife.findById(this, R.id.ratingbar_driver);
			ratingBar.setRating(driver.level);
			ImageButton btnCallDriver = ButterKnife.findById(this, R.id.iv_btn_call_driver);
			btnCallDriver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BrowserLauncher.dial(SpecialCarDriverActivity.this, driver.phone);
				}
			});
		}
	}

	/**
	 * Shared by the five tags: each tap toggles the tag's selection, and submit later collects the
	 * selected ones.
	 */
	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
	}

	/**
	 * Posts the comment with the score from mRatingBar and the order stored as main_content's tag,
	 * so it depends on initData having set both.
	 */
	private void submitEvaluate(String content) {
		showProgressDialog();
		OrderDetail orderDetail = (OrderDetail) main_content.getTag();
		addSubscriptions(BlmRetrofit.get().create(SpecialCarApi.class)
				.specialCarComment(orderDetail.channel, orderDetail.partnerId, content, (int) mRatingBar.getRating(), orderDetail.id)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Result<Object>>() {
					@Override
					public void onCompleted() {
						dismissProgressDialog();
					}

					@Override
					public void onError(Throwable e) {
						dismissProgressDialog();
						UiHelper.showToast("评价失败，请重试或忽略本次评价～");
						// Network errors are both logged and shown in a toast, while a non-zero
						// result code is only shown in a toast.
						ErrorLogger.log(e, e.getMessage());
					}

					@Override
					public void onNext(Result<Object> result) {
						// Code 0 finishes the activity after the thank-you toast; any other code
						// keeps the screen open so the user can submit again.
						if (result.code == 0) {
							UiHelper.showToast("评价成功，感谢您的评价～");
							finish();
						} else {
							UiHelper.showToast("评价失败，请重试或忽略本次评价～");
						}
					}
				}));
	}
}
