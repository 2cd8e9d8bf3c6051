/*
 * Sends a tracking payload with PUT to /t; the reply is read as EmptyContent directly, not wrapped
 * in ContentWrapper as in the other APIs.
 */
package unnamed;

import com.solnono.android.net.request.content.datatracker.DataTracerContent;
import com.solnono.android.net.response.EmptyContent;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public interface DataTracerApi {

    @PUT("/t")
    @Headers("Content-Type:application/json")
    Call<EmptyContent> trace(@Body DataTracerContent content);
}
