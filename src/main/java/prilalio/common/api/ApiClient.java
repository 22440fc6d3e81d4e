/*
 * Holds the single Retrofit instance for the shared APIs. Its OkHttp client has 20 second connect
 * and read timeouts and an interceptor that signs requests for a logged-in user. Responses are
 * parsed by Gson with one fixed date pattern, and Rx calls subscribe on the io scheduler. Service
 * interfaces come either fresh from createService/create or cached from getCommonApi/getOrderApi.
 */
package prilalio.common.api;

import com.google.gson.GsonBuilder;

import prilalio.common.app.BaseApplication;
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

/**
 * Retrofit client of the shared module; of() and getInstance() return the same instance. The
 * server address comes from the system property api.base.url.
 */
public class ApiClient {
    private final Retrofit retrofit;
    /**
     * Created on the first getCommonApi call and reused after that; the same holds for orderApi.
     */
    private CommonApi commonApi;
    private OrderApi orderApi;

    /** Adds the logged-in user's session and id headers to each request. */
    static class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            User user = BaseApplication.getCurrentUser();
            // Requests while logged out pass through unchanged, with no auth headers.
            if (!user.isLogin()) {
                return chain.proceed(chain.request());
            }
            Request original = chain.request();
            // newBuilder copies the request, and addHeader appends, so a header of the same name
            // already set by the service is kept alongside.
            return chain.proceed(original.newBuilder().addHeader("Authorization", user.getSid()).addHeader("ID", user.getId()).build());
        }
    }

    /**
     * The holder class is initialised on first access, so the client is built lazily, and only
     * once, under the JVM's class-init lock.
     */
    private static final class SingletonHolder {
        static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static ApiClient of() {
        return SingletonHolder.INSTANCE;
    }

    private ApiClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(20, TimeUnit.SECONDS);
        httpClient.readTimeout(20, TimeUnit.SECONDS);
        httpClient.addInterceptor(new AuthInterceptor());
        // Changing api.base.url after the first getInstance or of() has no effect, because the
        // Retrofit is built once here.
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("api.base.url", "https://api.lifeapp.example/"))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())
                .build();
    }

    /**
     * Builds a new service proxy on each call, unlike the cached getters below.
     */
    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    public CommonApi getCommonApi() {
        if (null == commonApi) {
            commonApi = retrofit.create(CommonApi.class);
        }
        return commonApi;
    }

    public OrderApi getOrderApi() {
        if (null == orderApi) {
            orderApi = retrofit.create(OrderApi.class);
        }
        return orderApi;
    }
}
