/*
 * Builds one shared Retrofit client and hands out service proxies for each business area. The
 * single instance is created lazily through a holder class on the first get(). Its constructor
 * configures Gson dates, an RxJava adapter on the IO scheduler, 20-second timeouts and a
 * header-adding interceptor. Each getter creates its proxy on first use and caches it in a field,
 * while create() makes a fresh proxy for any interface, including those with no getter here.
 */
package com.ralrovio.android.prilalio.life.api;

import com.google.gson.GsonBuilder;
import com.ralrovio.android.prilalio.life.AppContext;
import prilalio.common.model.User;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class BlmRetrofit {
    /**
     * Static but set only by the private constructor, so it is non-null once get() has returned
     * the instance.
     */
    private static Retrofit retrofit;
    /**
     * Cached proxies, each null until its getter first runs.
     */
    private AircraftApi aircraftApi;
    private AttractionApi attractionApi;
    private FoodApi foodApi;
    private FreshApi freshApi;
    private HospitalApi hospitalApi;
    private HotelApi hotelApi;
    private MainApi mainApi;
    private MovieApi movieApi;
    private OrderApi orderApi;
    private PiaoWuApi piaoWuApi;
    private RechargeApi rechargeApi;
    private TrainApi trainApi;

    /** Adds the logged-in user's token and id headers to each request. */
    class AuthInterceptor implements Interceptor {
        AuthInterceptor() {
        }

        /**
         * Reads the current user on every request, so logging in or out takes effect on the next
         * call without rebuilding the client.
         */
        public Response intercept(Chain chain) throws IOException {
            User user = AppContext.getCurrentUser();
            if (!user.isLogin()) {
                return chain.proceed(chain.request());
            }
            Request original = chain.request();
            // Copies the request and adds the two headers, keeping the method and body. OkHttp's
            // addHeader throws on a null value, so a logged-in user must have both a token and an
            // id.
            return chain.proceed(original.newBuilder().addHeader("Authorization", user.getToken()).addHeader("ID", user.getId()).method(original.method(), original.body()).build());
        }
    }

    /**
     * The JVM initialises this holder only when get() first touches it, so the instance is created
     * lazily and class loading does it exactly once.
     */
    private static final class SingletonHolder {
        static final BlmRetrofit INSTANCE = new BlmRetrofit();
    }

    public static BlmRetrofit get() {
        return SingletonHolder.INSTANCE;
    }

    private BlmRetrofit() {
        // The base URL comes from a system property with a built-in fallback. Gson reads and
        // writes dates in year-month-day hour:minute:second form. Every call subscribes on the IO
        // scheduler, so observers must switch threads themselves before touching views.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://api.lifeapp.example/")).addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create())).addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()));
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // A connection or read that stalls past 20 seconds fails the call with a timeout error
        // delivered to onError.
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        // As an application interceptor it runs once before redirects are followed, so the headers
        // are not added again to redirected requests.
        httpClient.addInterceptor(new AuthInterceptor());
        retrofit = builder.client(httpClient.build()).build();
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public MainApi getMainApi() {
        if (null == this.mainApi) {
            this.mainApi = retrofit.create(MainApi.class);
        }
        return this.mainApi;
    }

    public OrderApi getOrderApi() {
        if (null == this.orderApi) {
            this.orderApi = retrofit.create(OrderApi.class);
        }
        return this.orderApi;
    }

    public RechargeApi getRechargeApi() {
        if (null == this.rechargeApi) {
            this.rechargeApi = retrofit.create(RechargeApi.class);
        }
        return this.rechargeApi;
    }

    public AircraftApi getAircraftApi() {
        if (null == this.aircraftApi) {
            this.aircraftApi = retrofit.create(AircraftApi.class);
        }
        return this.aircraftApi;
    }

    public TrainApi getTrainApi() {
        if (null == this.trainApi) {
            this.trainApi = retrofit.create(TrainApi.class);
        }
        return this.trainApi;
    }

    public MovieApi getMovieApi() {
        if (null == this.movieApi) {
            this.movieApi = retrofit.create(MovieApi.class);
        }
        return this.movieApi;
    }

    public FoodApi getFoodApi() {
        if (null == this.foodApi) {
            this.foodApi = retrofit.create(FoodApi.class);
        }
        return this.foodApi;
    }

    public HotelApi getHotelApi() {
        if (null == this.hotelApi) {
            this.hotelApi = retrofit.create(HotelApi.class);
        }
        return this.hotelApi;
    }

    public FreshApi getFreshApi() {
        if (null == this.freshApi) {
            this.freshApi = retrofit.create(FreshApi.class);
        }
        return this.freshApi;
    }

    public PiaoWuApi getPiaoWuApi() {
        if (null == this.piaoWuApi) {
            this.piaoWuApi = retrofit.create(PiaoWuApi.class);
        }
        return this.piaoWuApi;
    }

    public HospitalApi getHospitalApi() {
        if (null == this.hospitalApi) {
            this.hospitalApi = retrofit.create(HospitalApi.class);
        }
        return this.hospitalApi;
    }

    public AttractionApi getAttractionApi() {
        if (null == this.attractionApi) {
            this.attractionApi = retrofit.create(AttractionApi.class);
        }
        return this.attractionApi;
    }
}
