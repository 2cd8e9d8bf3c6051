/*
 * Declares the account HTTP endpoints as a Retrofit interface: captcha checks, user and phone
 * lookups, SMS verification codes, password login, registration, password reset, account linking,
 * three OAuth-style logins, token authentication and logout. Most methods return a Call of
 * ContentWrapper around a typed content class, which RequestManager.enqueue unwraps. showCaptcha
 * instead returns the raw ResponseBody. Every path starts with a slash, so Retrofit resolves it
 * against the host of the base URL and drops any path the base URL carries.
 */
package unnamed;

import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.account.LoginContent;
import com.solnono.android.net.response.account.NeedCapthcaContent;
import com.solnono.android.net.response.account.UserCheckContent;
import com.solnono.android.net.response.account.VCodeContent;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AccountApi {

    @GET("/v1/accounts/main/need_captcha")
    Call<ContentWrapper<NeedCapthcaContent>> getNeedCaptcha();

    /**
     * Returns the unparsed ResponseBody rather than a ContentWrapper, so this call cannot go
     * through RequestManager.enqueue and the caller must read and close the body itself.
     */
    @POST("/v1/accounts/main/show_captcha")
    @FormUrlEncoded
    Call<ResponseBody> showCaptcha(@Field("phone") String phone);

    /**
     * The username is placed in the URL path, where Retrofit percent-encodes it because the
     * annotation is not marked encoded.
     */
    @GET("/v1/accounts/main/check_user_exists/{username}")
    Call<ContentWrapper<UserCheckContent>> checkUserExists(@Path("username") String username);

    /**
     * The session and captcha fields go with the phone number; sendResetPasswordCode sends the
     * same three fields, and login sends session and captcha along with username and password.
     */
    @POST("/v1/accounts/main/send_reg_sms_vcode")
    @FormUrlEncoded
    Call<ContentWrapper<VCodeContent>> sendRegSmsVcode(@Field("phone") String phone, @Field("session") String session, @Field("captcha") String captcha);

    @POST("/v1/accounts/main/send_user_reset_password_code")
    @FormUrlEncoded
    Call<ContentWrapper<VCodeContent>> sendResetPasswordCode(@Field("phone") String phone, @Field("session") String session, @Field("captcha") String captcha);

    /**
     * The password travels in the form field named credential, as in link and register, while
     * resetPassword uses newCredential.
     */
    @POST("/v1/accounts/main/login")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> login(@Field("username") String username,
                                             @Field("credential") String password,
                                             @Field("session") String session,
                                             @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("/v1/accounts/main/link")
    Call<ContentWrapper<LoginContent>> link(@Field("token") String token,
                                            @Field("appUserType") String type,
                                            @Field("username") String username,
                                            @Field("credential") String password,
                                            @Field("vcode") String vcode);

    @POST("/v1/accounts/main/register")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> register(@Field("username") String username,
                                                @Field("credential") String password,
                                                @Field("vcode") String vcode);

    @POST("/v1/accounts/main/reset_app_user_password")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> resetPassword(@Field("phone") String phone,
                                                     @Field("newCredential") String password,
                                                     @Field("vcode") String vcode
    );

    @POST("/v1/accounts/weixin/app/oauth_login")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> weixinLogin(@Field("code") String code);

    @POST("/v1/accounts/weibo/app/oauth_login")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> weiboLogin(@Field("accessToken") String accessToken, @Field("oauthUid") String uid);

    /**
     * expiresIn is a long, which Retrofit writes into the form as its decimal string.
     */
    @POST("/v1/accounts/qq/app/oauth_login")
    @FormUrlEncoded
    Call<ContentWrapper<LoginContent>> qqLogin(@Field("accessToken") String accessToken, @Field("oauthUid") String uid, @Field("expiresIn") long expiresIn);

    /**
     * The token is sent as a query parameter here, whereas logout and link send it as a form
     * field.
     */
    @GET("/v1/accounts/authenticate")
    Call<ContentWrapper<LoginContent>> authenticate(@Query("token") String token);

    @POST("/v1/accounts/main/logout")
    @FormUrlEncoded
    Call<ContentWrapper<EmptyContent>> logout(@Field("token") String token);

    @GET("/v1/accounts/main/link_check_phone/{phone}")
    Call<ContentWrapper<UserCheckContent>> linkCheckPhone(@Path("phone") String phone);
}
