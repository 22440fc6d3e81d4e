/*
 * Drives the hotel booking screen. It holds the state the views set: the selected room event,
 * guarantee amounts, credit card map, customer names and per-room guest counts. It turns that
 * state into network requests and reports the results back to the views. validateNames checks the
 * names and, on success, stores them for placeOrder. queryPromotions fetches discounts through the
 * inherited findPromotions. placeOrder builds one parameter map from everything stored and submits
 * it, retrying through a token refresh when the server answers 401. setRoomEvent must run before
 * validateNames or placeOrder, since both read the room event without a null check.
 */
package com.ralrovio.android.prilalio.life.ui.hotel;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.factory.NetworkFactory;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.OrderRoom;
import com.ralrovio.android.prilalio.life.model.hotel.RoomEvent;
import com.ralrovio.android.prilalio.life.model.order.OrderResult;
import com.ralrovio.android.prilalio.life.model.order.Promotions;
import com.ralrovio.android.prilalio.life.ui.base.OrderPresenter;
import com.ralrovio.android.prilalio.life.util.AndroidUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.NetworkUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.calbenor.utils.logger.L;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

class HotelOrderPresenter extends OrderPresenter
    implements HotelOrderContract.Presenter {

  /**
   * Receives the progress, name-validation, order-result and re-login callbacks. The order view
   * handles promotion loading and supplies the contact phone and email.
   */
  private final HotelOrderContract.HomeView mHomeView;
  private final HotelOrderContract.OrderView mOrderView;
  /**
   * Not final because it is attached after construction, through setCreditView.
   */
  private HotelOrderContract.CreditView mCreditView;
  private RoomEvent mRoomEvent;
  private ArrayMap<String, Object> creditCardMap;
  // 酒店校验名字
  private String[] customerNames;
  // 是否是担保，预定类型
  private boolean isCheckGuarantee = false;
  // 担保所要支付的金额
  private float mGuaranteePrice = 0.0F;
  /**
   * In placeOrder only this amount, not mGuaranteePrice, decides whether the credit card and the
   * guarantee fields are sent.
   */
  private float mNeedGuaranteePrice = 0.0F;
  /**
   * Holds one entry per customer name and is read by index in placeOrder. When it is null or
   * empty, each room defaults to one adult and no children.
   */
  private ArrayList<OrderRoom> orderRooms;

  HotelOrderPresenter(@NonNull HotelOrderContract.HomeView homeView,
                      @NonNull HotelOrderContract.OrderView orderView) {
    mHomeView = AndroidUtils.checkNotNull(homeView, "Hotel HomeView can not be null");
    mOrderView = AndroidUtils.checkNotNull(orderView, "Hotel OrderView can not be null");
    // Registers itself with the order view here; the credit view registers in setCreditView, and
    // this class does not give itself to the home view.
    mOrderView.setPresenter(this);
  }

  @Override
  public void start() {
  }

  void setCreditView(@NonNull HotelOrderContract.CreditView creditView) {
    mCreditView = AndroidUtils.checkNotNull(creditView, "Hotel CreditView can not be null");
    mCreditView.setPresenter(this);
  }

  @Override
  public RoomEvent getRoomEvent() {
    return mRoomEvent;
  }

  @Override
  public void setRoomEvent(RoomEvent roomEvent) {
    this.mRoomEvent = roomEvent;
    // Also fills the inherited promotion parameters from the event, so roomEvent must be non-null;
    // the order type is a fixed string.
    promotionParams.orderType = "jiudian";
    promotionParams.channel = this.mRoomEvent.channel;
    promotionParams.userId = roomEvent.userId;
  }

  @Override
  public boolean isCheckGuarantee() {
    return isCheckGuarantee;
  }

  @Override
  public void setCheckGuarantee(boolean checkGuarantee) {
    this.isCheckGuarantee = checkGuarantee;
  }

  @Override
  public float getGuaranteePrice() {
    return mGuaranteePrice;
  }

  @Override
  public void setGuaranteePrice(float guaranteePrice) {
    this.mGuaranteePrice = guaranteePrice;
  }

  @Override
  public float getNeedGuaranteePrice() {
    return mNeedGuaranteePrice;
  }

  @Override
  public void setNeedGuaranteePrice(float needGuaranteePrice) {
    this.mNeedGuaranteePrice = needGuaranteePrice;
  }

  @Override
  public ArrayMap<String, Object> getCreditCard() {
    // Created lazily so callers can fill the returned map in place; placeOrder sends it only when
    // a guarantee amount above zero is needed.
    if (creditCardMap == null) {
      creditCardMap = new ArrayMap<>();
    }
    return creditCardMap;
  }

  @Override
  public void setCreditCard(ArrayMap<String, Object> creditCard) {
    this.creditCardMap = creditCard;
  }

  @Override
  public void setCustomerNames(String[] customerNames) {
    this.customerNames = customerNames;
  }

  @Override
  public void validateNames(final String[] names) {
    mHomeView.showProgress();
    ArrayMap<String, Object> params = new ArrayMap<>(3);
    params.put("Names", names);
    // The IsGangAo flag is true only for these two exact city names. cityName must be non-null
    // because equals is called on it.
    if (mRoomEvent.cityName.equals("香港") || mRoomEvent.cityName.equals("澳门")) {
      params.put("IsGangAo", true);
    } else {
      params.put("IsGangAo", false);
    }
    params.put("channel", mRoomEvent.channel);
    mHomeView.setSubscriptions(BlmRetrofit.get().getHotelApi()
        .validateName(params)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<JsonArray>>() {
          @Override
          public void call(final Result<JsonArray> result) {
            // A non-zero code or an empty list is reported to the view as a validation failure.
            if (result.code == 0 && result.data != null && result.data
                .size() > 0) {
              String errorNames = "";
              // Collects every entry whose IsValid is false. For example, invalid names A and B
              // give "A | B | " before the failure suffix is appended. Each entry must carry
              // IsValid, and a failing one must also carry Name.
              for (int i = 0, size = result.data.size(); i < size; i++) {
                final JsonObject jsonObject = result.data.get(i).getAsJsonObject();
                if (!jsonObject.get("IsValid").getAsBoolean()) {
                  errorNames += jsonObject.get("Name").getAsString() + " | ";
                }
              }
              // Only when no entry failed are the names kept as customerNames, which placeOrder
              // later reads.
              if ("".equals(errorNames)) {
                customerNames = names;
                mHomeView.validateNamesSuccess();
              } else {
                mHomeView.validateNamesError(errorNames + "校验失败~");
              }
            } else {
              mHomeView.validateNamesError("姓名校验失败，请重试~");
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // A network or parsing error is shown with the same retry message as a non-zero result
            // code.
            mHomeView.validateNamesError("姓名校验失败，请重试~");
            L.e(throwable, throwable.getMessage());
          }
        }));
  }

  @Override
  public void setOrderRoomAdultAndChildCount(ArrayList<OrderRoom> orderRooms) {
    this.orderRooms = orderRooms;
  }

  @Override
  public Promotions.Params getPromotionParams() {
    return promotionParams;
  }

  @Override
  public void queryPromotions() {
    // Signals the start of loading before subscribing. The result then goes to showPromotions, or
    // on error to reLogin or queryCouponError.
    mOrderView.queryCouponStart();
    mOrderView.setSubscriptions(findPromotions()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Promotions>() {
          @Override
          public void call(Promotions promotions) {
            mOrderView.showPromotions(promotions);
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            // A NullPointerException is taken as a cue to log in again, and its message is passed
            // to the home view.
            if (throwable instanceof NullPointerException) {
              mHomeView.reLogin(throwable.getMessage());
            } else {
              mOrderView.queryCouponError("获取优惠失败,请重试");
              // Clearing the selected coupon and activity keeps a failed lookup from leaving an
              // earlier choice that placeOrder would still send.
              promotionParams.couponId = null;
              promotionParams.activityId = null;
            }
            L.e(throwable, throwable.getMessage());
          }
        }));
  }

  @Override
  public Promotions getPromotions() {
    return mPromotions;
  }

  @Override
  public void placeOrder(final int guaranteePayType) {
    mHomeView.showProgress();
    ArrayMap<String, Object> parameters = new ArrayMap<>();
    parameters.put("HotelId", mRoomEvent.hotelId);
    parameters.put("HotelName", mRoomEvent.hotelName);
    parameters.put("HotelTel", mRoomEvent.phone);
    parameters.put("HotelAddr", mRoomEvent.address);
    parameters.put("HotelImg", mRoomEvent.pic);
    parameters.put("lat", mRoomEvent.googleLat);
    parameters.put("lng", mRoomEvent.googleLng);
    parameters.put("ArrivalDate", mRoomEvent.arrivalDate);
    parameters.put("DepartureDate", mRoomEvent.departureDate);
    parameters.put("RoomTypeId", mRoomEvent.ratePlan.typeId);
    parameters.put("RatePlanId", mRoomEvent.ratePlan.planId);
    parameters.put("changeRule", mRoomEvent.ratePlan.changeRule);
    parameters.put("CustomerType", mRoomEvent.ratePlan.customerType);
    parameters.put("PaymentType", mRoomEvent.ratePlan.paymentType);
    parameters.put("NumberOfRooms", mRoomEvent.rooms);
    parameters.put("NumberOfCustomers", mRoomEvent.rooms);
    parameters.put("EarliestArrivalTime", mRoomEvent.earliestArrivalTime);
    parameters.put("LatestArrivalTime", mRoomEvent.latestArrivalTime);
    parameters.put("CurrencyCode", mRoomEvent.ratePlan.currencyCode);
    parameters.put("price", mRoomEvent.ratePlan.price);
    parameters.put("CustomerIPAddress", NetworkUtils.getLocalIpAddress());
    // 联系人信息
    String contactPhone = mOrderView.getPhone();
    ArrayMap<String, String> contactMap = new ArrayMap<>(3);
    // For abroad rates, each name must hold two comma-separated parts: "Smith,Anna" gives Name
    // "Smith" and LastName "Anna". customerNames must be non-empty here; validateNames or
    // setCustomerNames sets it.
    if (mRoomEvent.ratePlan.isAbroadPrice) {
      String[] lastNameAndFirstName = customerNames[0].split(",");
      contactMap.put("Name", lastNameAndFirstName[0]);
      contactMap.put("LastName", lastNameAndFirstName[1]);
    } else {
      contactMap.put("Name", customerNames[0]);
    }
    contactMap.put("Mobile", contactPhone);
    contactMap.put("email", mOrderView.getEmail());
    parameters.put("Contact", contactMap);
    // 客人信息
    ArrayList<ArrayMap<String, Object>> customerList =
        new ArrayList<>(customerNames.length);
    // Builds one OrderRooms entry per name, each listing that single guest with the contact phone.
    // When orderRooms is non-empty it needs at least as many entries as customerNames, since it is
    // read by the same index.
    for (int i = 0; i < customerNames.length; i++) {
      ArrayMap<String, String> roomPersonMap = new ArrayMap<>(3);
      String name = customerNames[i];
      if (mRoomEvent.ratePlan.isAbroadPrice) {
        String[] lastNameAndFirstName = name.split(",");
        name = lastNameAndFirstName[0];
        String lastName = lastNameAndFirstName[1];
        roomPersonMap.put("LastName", lastName);
      }
      roomPersonMap.put("Name", name);
      roomPersonMap.put("Mobile", contactPhone);
      ArrayMap<String, Object> customerMap = new ArrayMap<>(4);
      customerMap.put("Customers", new Object[]{roomPersonMap});
      // Without per-room counts, every room is sent as 1 adult and 0 children, and childAges is
      // left out.
      if (ListUtils.isEmpty(orderRooms)) {
        customerMap.put("adults", 1);
        customerMap.put("children", 0);
      } else {
        OrderRoom orderRoom = orderRooms.get(i);
        customerMap.put("adults", orderRoom.adultCount);
        customerMap.put("children", orderRoom.childrenCount);
        customerMap.put("childAges", orderRoom.childAges);
      }
      customerList.add(customerMap);
    }
    parameters.put("OrderRooms", customerList);

    parameters.put("RoomName", mRoomEvent.name);
    parameters.put("userId", mRoomEvent.userId);
    parameters.put("userPhone", mRoomEvent.mobile);
    // The card is sent only when a guarantee is required. For example, an mNeedGuaranteePrice of
    // 0.0 leaves it off even if the map was filled.
    if (creditCardMap != null && mNeedGuaranteePrice > 0.0F) {
      parameters.put("CreditCard", creditCardMap);
    }
    parameters.put("channel", mRoomEvent.channel);
    // The guarantee fields are sent only for this channel. A needed amount of 200.0 gives
    // IsGuarantee true and GuaranteeAmount 200.0.
    if ("ctrip".equals(mRoomEvent.channel)) {
      parameters.put("RatePlanCategory", mRoomEvent.ratePlan.category);
      parameters.put("IsGuarantee", mNeedGuaranteePrice > 0);
      parameters.put("GuaranteeAmount", mNeedGuaranteePrice);
      parameters.put("GuaranteeTypeCode", mRoomEvent.ratePlan.guaranteeRuleIds);
      parameters.put("GuaranteePayType", guaranteePayType);
    }
    if (promotionParams.activityId != null) {
      parameters.put("activityId", promotionParams.activityId);
    }
    // A couponId of "-1" is treated like no coupon and left out.
    if (promotionParams.couponId != null && !TextUtils
        .equals(promotionParams.couponId, "-1")) {
      parameters.put("couponId", promotionParams.couponId);
    }
    mHomeView.setSubscriptions(BlmRetrofit.get().getHotelApi()
        .placeOrder(parameters)
        .observeOn(AndroidSchedulers.mainThread())
        .flatMap(new Func1<Result<OrderResult>, Observable<Result<OrderResult>>>() {
          @Override
          public Observable<Result<OrderResult>> call(Result<OrderResult> result) {
            if (HttpURLConnection.HTTP_UNAUTHORIZED == result.code) {
              return Observable.error(new IllegalArgumentException("Token expired!"));
            }
            return Observable.just(result);
          }
        })
        .retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
          @Override
          public Observable<?> call(Observable<? extends Throwable> observable) {
            return NetworkFactory.refreshToken(observable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Result<OrderResult>>() {
          @Override
          public void call(Result<OrderResult> result) {
            // Success needs both a zero code and non-null data. Anything else, including a non-401
            // error code, goes to placeOrderError with the server's code and message.
            if (result.code == 0 && result.data != null) {
              mHomeView.placeOrderSuccess(result.data, guaranteePayType);
            } else {
              mHomeView.placeOrderError(result.code, result.message,
                  guaranteePayType);
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            if (throwable instanceof NullPointerException) {
              mHomeView.reLogin(throwable.getMessage());
            } else {
              // Any failure other than a NullPointerException is reported with code -1 and a
              // message that NetworkFactory derives from the throwable.
              mHomeView.placeOrderError(-1, NetworkFactory.parseErrorMessage(throwable),
                  guaranteePayType);
            }
            L.e(throwable, throwable.getMessage());
          }
        }));
  }
}
