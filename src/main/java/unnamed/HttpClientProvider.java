package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * <br/>Description: http 客户端
 *
 */
public class HttpClientProvider {

    /** http 客户端  */
    private static OkHttpClient httpClient;

    /**
     * Get the static client. The builder configuration is
     * CONNECT_TIMEOUT = 30 seconds
     * READ_TIMEOUT = 30 seconds
     * WRITE_TIMEOUT = 30 seconds
     * RETRY_ON_CONNECTION_FAILURE = true
     *
     * @return http client
     */
    public static OkHttpClient getHttpClient() {
        // Built on the first call and then returned to every later caller, so all tasks share one
        // client.
        if (httpClient != null) {
            return httpClient;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Failed connections are retried, and each phase times out after 30 seconds.
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);
        httpClient = builder.build();
        return httpClient;
    }
}
