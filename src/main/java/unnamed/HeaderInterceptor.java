/*
 * Stateless singleton OkHttp interceptor that hands each request chain to
 * ApiClient.addRequestHeaders, which adds the headers and proceeds; ApiClient registers it when
 * building the shared client.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

final class HeaderInterceptor implements Interceptor {

    private static final HeaderInterceptor INSTANCE = new HeaderInterceptor();

    private HeaderInterceptor() {

    }

    public static Interceptor getInstance() {
        return INSTANCE;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return ApiClient.addRequestHeaders(chain);
    }


}
