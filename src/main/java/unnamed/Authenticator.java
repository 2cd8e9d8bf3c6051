/*
 * Declares a hook that, given a route and the OkHttp response, may return a Request, along with
 * NONE, which never returns one.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public interface Authenticator {

    /**
     * Takes a route with its response and may return a Request. NONE returns null every
     * time.
     */
    Request authenticate(Route route,Response response) throws IOException;

    /** An authenticator that does nothing, always returning null. */
    Authenticator NONE = new Authenticator() {
        @Override
        public Request authenticate(Route route, Response response) {
            return null;
        }
    };

}
