/*
 * Receives the failed call with an ErrorResponse; RequestManager calls it for transport failures
 * and rejected responses.
 */
package unnamed;

import com.solnono.android.net.response.Entity;
import com.solnono.android.net.response.ErrorResponse;

import retrofit2.Call;

public interface ErrorCallback {

    <T extends Entity> void onError(Call<?> call, ErrorResponse error);

}
