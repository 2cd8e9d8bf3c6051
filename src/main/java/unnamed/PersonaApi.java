/*
 * Retrofit endpoints for a user's profile and avatar, each keyed by uid in the path. Profile reads
 * return PersonaContent and updates PUT a Persona body. The avatar upload sends a File that
 * FileConverterFactory turns into a body typed by its extension.
 */
package unnamed;

import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.account.PersonaContent;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PersonaApi {

    @GET("/v1/persona/users/{uid}/profile")
    Call<ContentWrapper<PersonaContent>> getProfile(@Path("uid") String uid);

    @PUT("/v1/persona/users/{uid}/profile")
    Call<ContentWrapper<EmptyContent>> updateProfile(@Path("uid") String uid, @Body PersonaContent.Persona persona);

    @POST("/v1/accounts/main/{uid}/avatar")
    Call<ContentWrapper<EmptyContent>> uploadAvatar(@Path("uid") String uid, @Body File file);

}
