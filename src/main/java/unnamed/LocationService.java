/*
 * Retrofit interface with one GET call that puts a region code in the path and returns its
 * locations inside a ContentWrapper.
 */
package unnamed;

import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.social.LocationContent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Regions: a region code and the sub-locations under it.
 */
public interface LocationService {

    @GET("/v1/locations/{code}")
    Call<ContentWrapper<LocationContent>> getLocations(@Path("code") String code);
}
