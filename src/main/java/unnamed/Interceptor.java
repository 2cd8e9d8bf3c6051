package unnamed;

import java.io.IOException;

public interface Interceptor {

    /**
     * Takes a request with its response and may return an HttpRequest. NONE returns null every
     * time.
     */
    HttpRequest intercept(Request2 request,HttpResponse response) throws IOException;

    /** An interceptor that does nothing, always returning null. */
    Interceptor NONE = new Interceptor() {
        @Override
        public HttpRequest intercept(Request2 request, HttpResponse response) {
            return null;
        }
    };

}
