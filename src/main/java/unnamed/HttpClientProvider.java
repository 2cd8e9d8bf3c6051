package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * <br/>Description: http 客户端
 *
 */
public class HttpClientProvider {

    /** http 客户端  */
    private static HttpClient httpClient;

    /**
     * Get the static client. The builder configuration is
     * CONNECT_TIMEOUT = 30 seconds
     * READ_TIMEOUT = 30 seconds
     * WRITE_TIMEOUT = 30 seconds
     * RETRY_ON_CONNECTION_FAILURE = true
     *
     * @return http client
     */
    public static HttpClient getHttpClient() {
        // Built on the first call and then returned to every later caller, so all tasks share one
        // client.
        if (httpClient != null) {
            return httpClient;
        }

        HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();
        // Failed connections are retried, and each phase times out after 30 seconds.
        builder.setRetryOnConnectionFailure(true);
        builder.setConnectTimeout(30L, TimeUnit.SECONDS);
        builder.setReadTimeout(30L, TimeUnit.SECONDS);
        builder.setWriteTimeout(30L, TimeUnit.SECONDS);
        httpClient = builder.build();
        return httpClient;
    }
}
