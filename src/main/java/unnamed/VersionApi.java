/*
 * Fetches version information for a given Android version code, passed as a string in the URL
 * path.
 */
package unnamed;

import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.VersionContent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface VersionApi {

    @GET("/v1/clients/android/versions/{versionCode}")
    Call<ContentWrapper<VersionContent>> getVersion(@Path("versionCode") String versionCode);

}
