/*
 * A single shared tracker turns each call into one record holding a fixed app id, the kind, page,
 * event id and detail, the current time, the signed-in user id and a device identifier, then posts
 * it asynchronously. The API service is built lazily on the first track call and reused after
 * that.
 */
package unnamed;

import com.solnono.android.net.request.content.datatracker.DataTracerContent;
import com.solnono.android.net.response.EmptyContent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends what the app tracks (page views, events) to the tracking endpoint, one record a call.
 * A failed send is logged and dropped.
 */
public class DataTracker {

    private static final DataTracker INSTANCE = new DataTracker();

    private DataTracerApi api;

    public static DataTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String eventId) {
        track("event", null, eventId, null);
    }

    /**
     * kind is the kind of record, page the page, eventId the event and data any detail.
     */
    public void track(String kind, String page, String eventId, Object data) {
        DataTracerContent<Object> content = new DataTracerContent<>();
        content.setAid("clientapp");
        content.setE(kind);
        content.setP(page);
        content.setEid(eventId);
        content.setData(data);
        // Stamped on the client when the record is built, not when it is sent.
        content.setStm(System.currentTimeMillis());
        content.setUid(UserSession.getUserId());
        content.setFp(DeviceInfo.getDeviceIdentifier());
        // Created on first use from ApiClient's shared Retrofit and reused for later records.
        if (api == null) {
            api = ApiClient.getRetrofit().create(DataTracerApi.class);
        }
        api.trace(content).enqueue(new Callback<EmptyContent>() {
            @Override
            public void onResponse(Call<EmptyContent> call, Response<EmptyContent> response) {
            }

            @Override
            public void onFailure(Call<EmptyContent> call, Throwable t) {
                Logger.logThrowable("DataTracker", t);
            }
        });
    }
}
