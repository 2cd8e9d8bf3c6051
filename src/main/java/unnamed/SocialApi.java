/*
 * Retrofit endpoints for the social feed: recommendations, a user's threads and favorites with
 * paging, posting threads and replies, image upload, and favorite and like counts. Thread posting,
 * image upload, favorite counts and replies all target group 10000, which is fixed in the path
 * strings.
 */
package unnamed;

import com.solnono.android.net.request.content.PostContent;
import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.EmptyContent;
import com.solnono.android.net.response.social.FavoriteCountContent;
import com.solnono.android.net.response.social.FavoritesContent;
import com.solnono.android.net.response.social.SearchRecContent;
import com.solnono.android.net.response.social.ThreadsContent;
import com.solnono.android.net.response.social.UploadImageContent;
import com.solnono.android.ui.child.TotalCountResponse;

import java.io.File;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface SocialApi {

    /**
     * The page size of 20 is fixed in the path string; Retrofit keeps a query written in the
     * relative URL, and there is no parameter to change it.
     */
    @GET("/v1/rec/dynamic/search?rowNum=20")
    Call<ContentWrapper<SearchRecContent>> searchRec();

    /**
     * rowStart and rowNum page the results. The uid is a long here but a String in the total-count
     * endpoints.
     */
    @GET("/v1/users/{uid}/threads")
    Call<ContentWrapper<ThreadsContent>> getThreads(@Path("uid") long uid, @Query("rowStart") int rowStart, @Query("rowNum") int rowNum);

    @DELETE("/v1/favorites/users/{uid}/threads/{threadId}")
    Call<ContentWrapper<EmptyContent>> deleteFavorite(@Path("uid") long uid, @Path("threadId") long threadId);

    @POST("/v1/social/groups/10000/threads")
    Call<ContentWrapper<EmptyContent>> postThread(@Body PostContent content);

    /**
     * The File body goes through FileConverterFactory, so its content type follows the file
     * extension.
     */
    @POST("/v1/social/groups/10000/threads/upload")
    Call<ContentWrapper<UploadImageContent>> uploadImage(@Body File file);

    /**
     * tids fills a single path segment, so the caller passes several thread ids already joined
     * into one string.
     */
    @GET("/v1/social/groups/10000/threads/{tids}/favorites/count")
    Call<ContentWrapper<FavoriteCountContent>> getFavoriteCount(@Path("tids") String tids);

    @POST("/v1/social/groups/10000/threads/{tid}/replies")
    @FormUrlEncoded
    Call<ContentWrapper<EmptyContent>> replyToThread(@Path("tid") String tid, @Field("content") String content);

    @GET("/v1/favorites/users/{uid}/threads")
    Call<ContentWrapper<FavoritesContent>> getFavorites(@Path("uid") long uid, @Query("rowStart") int rowStart, @Query("rowNum") int rowNum);

    @GET("/v1/favorites/users/{uid}/threads/favorites/total_count")
    Call<ContentWrapper<TotalCountResponse>> getFavoritesTotalCount(@Path("uid") String uid);

    @GET("/v1/stats/users/{uid}/liked/total_count")
    Call<ContentWrapper<TotalCountResponse>> getLikedTotalCount(@Path("uid") String uid);

}
