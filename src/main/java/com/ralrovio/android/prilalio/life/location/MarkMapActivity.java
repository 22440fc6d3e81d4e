/*
 * Shows a Baidu map centred on one location taken from intent extras, with a marker and a pop-up
 * holding a label and an optional address. The location arrives either as a ready map LatLng or as
 * plain lat/lng extras, which are converted. A navigation button hands a geo: URI to any installed
 * map app. For "jiudian" orders it also queries nearby hotels and adds a marker for each one.
 * Tapping a hotel marker shows its name and price, and tapping that pop-up opens the hotel detail
 * screen through a sticky EventBus post.
 */
package com.ralrovio.android.prilalio.life.location;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ralrovio.android.prilalio.life.R;
import com.ralrovio.android.prilalio.life.api.BlmRetrofit;
import com.ralrovio.android.prilalio.life.model.Result;
import com.ralrovio.android.prilalio.life.model.hotel.Hotel;
import com.ralrovio.android.prilalio.life.model.hotel.HotelParams;
import com.ralrovio.android.prilalio.life.ui.base.BaseMapActivity;
import com.ralrovio.android.prilalio.life.ui.hotel.HotelDetailActivity;
import com.ralrovio.android.prilalio.life.util.GsonUtils;
import com.ralrovio.android.prilalio.life.util.ListUtils;
import com.ralrovio.android.prilalio.life.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.calbenor.utils.logger.L;
import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class MarkMapActivity extends BaseMapActivity
        implements BaiduMap.OnMarkerClickListener {

  /**
   * Key for a LatLng parcelable already in map coordinates; the GOOGLE_LAT and GOOGLE_LNG doubles
   * are read only when this extra is absent.
   */
  public static final String LAT_LNG = "lat_lng";
  public static final String ADDRESS = "_address";
  public static final String LABEL_NAME = "label";
  public static final String GOOGLE_LAT = "lat";
  public static final String GOOGLE_LNG = "lng";
  /**
   * Icon of the centre marker, recycled in onDestroy.
   */
  private BitmapDescriptor markBitmapCenter;
  private LatLng mLatLng;
  /**
   * Pop-up of the centre marker, shown again by onMarkerClick whenever the centre marker is
   * tapped.
   */
  private InfoWindow mInfoWindow;
  /**
   * Selects hotel mode when it equals "jiudian", and is also the key of the Bundle extra that
   * holds the hotel search context.
   */
  private String orderType;

  private BitmapDescriptor moreMarkBitmap;

  @Override protected int getLayoutId() {
    return R.layout.act_mark_map;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep the default status
    // bar.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
          WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void afterViews() {
    super.afterViews();
    orderType = getIntent().getStringExtra("order_type");
  }

  @Override protected void init() {
    super.init();
    mLatLng = getIntent().getParcelableExtra(LAT_LNG);
    // These stay 0 when LAT_LNG is supplied, and later code reads 0 as "use mLatLng instead".
    double mLat = 0, mLng = 0;
    if (mLatLng == null) {
      mLat = getIntent().getDoubleExtra(GOOGLE_LAT, 0);
      mLng = getIntent().getDoubleExtra(GOOGLE_LNG, 0);
      // Plain coordinates are converted into the map's system; if both extras are missing they
      // default to 0 and (0, 0) is converted.
      CoordinateConverter converter =
          new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON).coord(new LatLng(mLat, mLng));
      mLatLng = converter.convert();
    }

    MapStatus.Builder builder = new MapStatus.Builder();
    builder.target(mLatLng).zoom(17.0f);
    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    markBitmapCenter = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_mark);
    // zIndex 9 keeps the centre marker above hotel markers, which use 8. It carries no extra info,
    // and that is how onMarkerClick tells it apart.
    OverlayOptions option = new MarkerOptions().position(mLatLng).icon(markBitmapCenter).zIndex(9);
    ((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.grow);
    mBaiduMap.addOverlay(option);

    TextView textView = new TextView(this);
    textView.setBackgroundResource(R.drawable.ic_tips_pop);
    String labelName = getIntent().getStringExtra(LABEL_NAME);
    if (labelName == null) {
      labelName = "";
    }
    // Caps the label at 20 characters, so a 25-character name shows only its first 20.
    if (labelName.length() > 20) {
      labelName = labelName.substring(0, 20);
    }
    final String address = getIntent().getStringExtra(ADDRESS);
    // Without an address the pop-up is one orange line; with one it shows a location icon, a dark
    // label and a grey address on a second line.
    if (TextUtils.isEmpty(address)) {
      textView.setTextColor(ContextCompat.getColor(this, R.color.a1_orange));
      textView.setSingleLine(true);
      textView.setText(labelName);
    } else {
      textView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.dimen_8dp));
      textView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_location, 0, 0, 0);
      textView.setText(Html.fromHtml(
          "<font color='#111111'><big>" + labelName + "</big></font><br><font color='#888888'>"
              + address
              + "</font>"));
    }
    // The negative 32dp y offset lifts the pop-up above the marker point.
    mInfoWindow =
        new InfoWindow(textView, mLatLng, -getResources().getDimensionPixelOffset(R.dimen.dimen_32dp));
    mBaiduMap.showInfoWindow(mInfoWindow);
    // Keeps the raw, unconverted extras. For example, lat=31.2 and lng=121.4 go into the URI as
    // given, while a LAT_LNG extra leaves both at 0, so mLatLng is used.
    final double lat = mLat, lng = mLng;
    findViewById(R.id.iv_btn_map_navigation).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Builds a geo: URI such as "geo:31.2,121.4?q=label". The query uses the whole extra,
        // URI-encoded, not the 20-character label.
        String label = getIntent().getStringExtra(LABEL_NAME);
        StringBuilder sb = new StringBuilder();
        sb.append("geo:")
            .append(lat == 0 ? mLatLng.latitude : lat)
            .append(",")
            .append(lng == 0 ? mLatLng.longitude : lng)
            .append("?q=")
            .append(Uri.encode(label == null ? "" : label));
        Uri location = Uri.parse(sb.toString());
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, location);
        PackageManager packageManager = getPackageManager();
        // Checks that some activity handles the geo: VIEW intent before starting it; otherwise a
        // dialog tells the user that no map app is installed.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;
        if (isIntentSafe) {
          startActivity(mapIntent);
        } else {
          new AlertDialog.Builder(MarkMapActivity.this).setMessage("您的手机尚未安装地图软件，无法使用导航功能")
              .setPositiveButton(R.string.i_know, null)
              .show();
        }
      }
    });
    mBaiduMap.setOnMarkerClickListener(this);
    // Hotel markers are loaded only for "jiudian" orders. The query uses mLat and mLng, and like
    // the click handler falls back to mLatLng when they are 0.
    if(!TextUtils.isEmpty(orderType) && ("jiudian".equals(orderType))){
      // The hotel icon must exist before the query returns, because each hotel marker uses it.
      moreMarkBitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_hotel);
      queryNearByHotels(lat == 0 ? mLatLng.latitude : lat, lng == 0 ? mLatLng.longitude : lng);
    }
    LocationService.getInstance().addListener(this);
  }

  /**
   * moreMarkBitmap is null unless hotel mode loaded it, hence the separate check.
   */
  @Override protected void onDestroy() {
    super.onDestroy();
    if (markBitmapCenter != null) markBitmapCenter.recycle();
    if(moreMarkBitmap != null) moreMarkBitmap.recycle();
  }

  @OnClick(R.id.iv_btn_back) void back() {
    finish();
  }

  /**
   * Markers without extra info are the centre marker: the map recentres and its original pop-up
   * returns. Any other marker hides that pop-up, and in hotel mode gets its own. Returning true
   * marks the click as handled.
   */
  @Override public boolean onMarkerClick(Marker marker) {
    final Bundle extraInfo = marker.getExtraInfo();
    if (extraInfo == null) {
      mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
      mBaiduMap.showInfoWindow(mInfoWindow);
    } else {
      mBaiduMap.hideInfoWindow();
      if(!TextUtils.isEmpty(orderType) && "jiudian".equals(orderType)){
        LatLng position = marker.getPosition();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(position));
        // One TextView, with its background tinted dark and its text white, is built once and
        // reused for every hotel pop-up.
        if(viewHolder == null){
          viewHolder = new ViewHolder();
          viewHolder.tvInfo = new TextView(this);
          viewHolder.tvInfo.setBackgroundResource(R.drawable.ic_tips_pop);
          Drawable wrapDrawable = DrawableCompat.wrap(viewHolder.tvInfo.getBackground());
          DrawableCompat.setTint(wrapDrawable, ContextCompat.getColor(this,R.color.alpha_black));
          viewHolder.tvInfo.setTextColor(ContextCompat.getColor(this,R.color.a1_white));
          viewHolder.tvInfo.setSingleLine(true);
        }
        // Name and price are separated by five spaces; a missing price reads as 0 from getFloat.
        viewHolder.tvInfo.setText(extraInfo.getString("hotelName") + "     " + StringUtils.formatPrice(extraInfo.getFloat("price")));
        InfoWindow mInfoWindow =
            new InfoWindow(viewHolder.tvInfo, position, -getResources().getDimensionPixelOffset(R.dimen.dimen_32dp));
        mBaiduMap.showInfoWindow(mInfoWindow);
        // The listener is replaced on each tap, so it always uses the extras of the marker tapped
        // last.
        viewHolder.tvInfo.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            HotelParams hotelParams = new HotelParams();
            // Dates, city and channel come from the search context bundle; totalDays defaults to 1
            // when absent.
            Bundle bundle = getIntent().getBundleExtra(orderType);
            hotelParams.cityName = bundle.getString("cityName");
            hotelParams.inDateStr = bundle.getString("inDateStr");
            hotelParams.outDateStr = bundle.getString("outDateStr");
            hotelParams.totalDays = bundle.getInt("totalDays",1);
            hotelParams.arrivalDate = bundle.getString("arrivalDate");
            hotelParams.departureDate = bundle.getString("departureDate");
            hotelParams.channel = bundle.getString("channel");

            hotelParams.hotelId = extraInfo.getString("hotelId");
            hotelParams.hotelName = extraInfo.getString("hotelName");
            hotelParams.pic = extraInfo.getString("pic");
            // Posted sticky so that a subscriber registering after the post still receives the
            // parameters.
            EventBus.getDefault().postSticky(hotelParams);
            start(HotelDetailActivity.class);
          }
        });
      }
    }

    return true;
  }

  /**
   * Requests the first page of 20 hotels sorted by ascending distance from the given point, using
   * the channel and dates from the context bundle.
   */
  private void queryNearByHotels(double mLat, double mLng) {
    final Bundle bundle = getIntent().getBundleExtra(orderType);
    ArrayMap<String, Object> params = new ArrayMap<>(8);
    params.put("DistanceType",0);
    params.put("channel",bundle.get("channel"));
    params.put("ArrivalDate",bundle.get("arrivalDate"));
    params.put("DepartureDate",bundle.get("departureDate"));
    params.put("lat",mLat);
    params.put("lng",mLng);
    params.put("Sort","DistanceAsc");
    params.put("PageIndex",1);
    params.put("PageSize",20);
    Subscription subscription = BlmRetrofit.get().getHotelApi().queryHotels(params).map(new Func1<Result<JsonObject>, List<Hotel>>() {
      @Override public List<Hotel> call(Result<JsonObject> jsonObjectResult) {
        // A non-zero code or missing data yields null, which the subscriber screens out with
        // ListUtils.isEmpty.
        if (jsonObjectResult.code == 0 && jsonObjectResult.data != null) {
          return (List<Hotel>) GsonUtils.fromArray(jsonObjectResult.data.get("hotels"), new TypeToken<ArrayList<Hotel>>() {
          }.getType());
        }
        return null;
      }
    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<Hotel>>() {
      @Override public void call(List<Hotel> hotels) {
        if(!ListUtils.isEmpty(hotels)){
          // One converter is reused; each coord call sets the next hotel's point before convert.
          CoordinateConverter converter = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON);
          String hotelId = bundle.getString("hotelId");
          for(Hotel hotel:hotels){
            // the hotel already marked in the center is skipped
            if(hotelId != null && hotelId.equals(hotel.id))
              continue;
            converter.coord(new LatLng(hotel.lat, hotel.lng));
            LatLng latLng = converter.convert();
            OverlayOptions option = new MarkerOptions().position(latLng).icon(moreMarkBitmap).zIndex(8);
            ((MarkerOptions) option).animateType(MarkerOptions.MarkerAnimateType.grow);
            Overlay overlay = mBaiduMap.addOverlay(option);
            // This extra info is what onMarkerClick reads, and its presence is what marks a marker
            // as a hotel.
            Bundle bundle = new Bundle(4);
            bundle.putString("hotelId",hotel.id);
            bundle.putString("hotelName",hotel.name);
            bundle.putString("pic",hotel.pic);
            bundle.putFloat("price",hotel.price);
            overlay.setExtraInfo(bundle);
          }
        }
      }
    }, new Action1<Throwable>() {
      // Failures are only logged, so the map keeps just the centre marker.
      @Override public void call(Throwable throwable) {
        L.e(throwable,throwable.getMessage());
      }
    });
    // Registered with the base class's subscription list.
    addSubscriptions(subscription);
  }

  private ViewHolder viewHolder;

  static class ViewHolder {
    TextView tvInfo;
  }

}
