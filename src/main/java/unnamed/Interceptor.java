package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public interface Interceptor {

    /**
     * Takes a request with its response and may return a Request. NONE returns null every
     * time.
     */
    Request intercept(Route request,Response response) throws IOException;

    /** An interceptor that does nothing, always returning null. */
    Interceptor NONE = new Interceptor() {
        @Override
        public Request intercept(Route request, Response response) {
            return null;
        }
    };

}
