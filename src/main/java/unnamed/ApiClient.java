/*
 * Builds the process-wide OkHttpClient and Retrofit instances lazily on first request and keeps
 * them in static fields. Every API interface created from getRetrofit therefore shares one cache,
 * one cookie jar and one header interceptor. The interceptor calls back into addRequestHeaders for
 * each outgoing request.
 */
package unnamed;

import com.solmero.android.common.AppContext;
import com.solnono.android.common.DRApplication;
import com.solnono.android.net.URLChooser;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class ApiClient {

    private static OkHttpClient sharedHttpClient;
    private static Retrofit sharedRetrofit;

    public static OkHttpClient getHttpClient() {
        if (sharedHttpClient != null) {
            return sharedHttpClient;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheDir = new File(AppContext.getContext().getCacheDir().getAbsolutePath(), "okhttp");
        // The response cache lives in an okhttp folder under the app cache directory and is capped
        // at 4 * 1024 * 1024 = 4,194,304 bytes.
        builder.cache(new Cache(cacheDir, 4 * 1024 * 1024));
        builder.addInterceptor(HeaderInterceptor.getInstance());
        builder.cookieJar(WebCookieJar.getInstance());
        sharedHttpClient = builder.build();
        return sharedHttpClient;
    }

    /**
     * Runs for each outgoing request via HeaderInterceptor, and header() replaces any existing
     * value of the same name. An empty device identifier falls back to the installation id.
     */
    static Response addRequestHeaders(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        // add headers
        requestBuilder.header("Referer", URLChooser.getBaseUrl());
        requestBuilder.header("User-Agent", getUserAgent());
        requestBuilder.header("cid", UserSession.getChannel());

        // device id
        String deviceIdentifier = DeviceInfo.getDeviceIdentifier();
        if (StringUtils.isEmpty(deviceIdentifier)) {
            deviceIdentifier = InstallationId.getInstallationId(DRApplication.getInstance());
        }
        requestBuilder.header("dev-id", deviceIdentifier);

        // login token
        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getSession() != null) {
            requestBuilder.header("x-yqt-token", UserSession.getInstance().getSession().getToken());
        }

        return chain.proceed(requestBuilder.build());
    }

    public static Retrofit getRetrofit() {
        if (sharedRetrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // The base URL is read once here, while the Referer header reads URLChooser on every
            // request, so a later base URL change reaches the header but not request routing.
            builder.baseUrl(URLChooser.getBaseUrl());
            // Retrofit asks converter factories in order; FileConverterFactory answers only for
            // File bodies and returns null otherwise, so Jackson handles every other type.
            builder.addConverterFactory(FileConverterFactory.create());
            builder.addConverterFactory(JacksonConverterFactory.create());
            builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            builder.client(getHttpClient());
            sharedRetrofit = builder.build();
        }
        return sharedRetrofit;
    }

    public static String getUserAgent() {
        return "Android:clientapp (12001) OS:(" + DeviceInfo.getSdkVersion() + ")";
    }

}
