/*
 * Sends Retrofit calls asynchronously and turns each outcome into either a typed success callback
 * or a single ErrorCallback carrying a user-readable message. enqueue keeps each call in
 * activeCalls until it answers, so cancelAll can cancel calls still in flight. Transport failures,
 * server-reported failures inside ContentWrapper, non-2xx responses and exceptions from the
 * success callback all end at the same ErrorCallback.
 */
package unnamed;

import com.solmero.android.common.AppContext;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.solnono.android.R;
import com.solnono.android.net.response.ContentWrapper;
import com.solnono.android.net.response.Entity;
import com.solnono.android.net.response.ErrorResponse;

import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.Subscription;
import rx.functions.Action1;

public class RequestManager {

    private Set<Subscription> pendingSubscriptions = new HashSet<>();
    private Set<Call<?>> activeCalls = new HashSet<>();
    private ErrorCallback callback;
    private ObjectMapper mapper;

    public RequestManager(ErrorCallback callback) {
        this.callback = callback;
        this.mapper = new ObjectMapper();
    }

    /**
     * Falls back to the defaultApiError string resource whenever StringUtils.isEmpty reports the
     * server message empty.
     */
    public static String orDefaultError(String errorMessage) {
        String defaultMessage = AppContext.getContext().getString(R.string.defaultApiError);
        if (StringUtils.isEmpty(errorMessage)) {
            return defaultMessage;
        }
        return errorMessage;
    }

    /**
     * Unsubscribes live subscriptions and cancels calls that have started and are not yet
     * cancelled; a cancelled call stays in activeCalls until its onFailure removes it.
     */
    public void cancelAll() {
        for (Subscription subscription : pendingSubscriptions) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
        for (Call<?> call : activeCalls) {
            if (call.isExecuted() && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    public <T extends Entity> void enqueue(Call<ContentWrapper<T>> call, final Action1<T> successCallback) {
        call.enqueue(new Callback<ContentWrapper<T>>() {
            @Override
            public void onFailure(Call<ContentWrapper<T>> call, Throwable t) {
                // Removing the answered call keeps cancelAll from touching finished calls. The
                // throwable's message, possibly null, becomes the error text.
                activeCalls.remove(call);
                ErrorResponse response = new ErrorResponse();
                if (t != null) {
                    response.setMessage(t.getMessage());
                }
                callback.onError(call, response);
            }

            @Override
            public void onResponse(Call<ContentWrapper<T>> call, Response<ContentWrapper<T>> response) {
                activeCalls.remove(call);
                ErrorResponse errorResponse = new ErrorResponse();
                // Only an HTTP 2xx with a parsed body enters here. A 2xx with a null body falls to
                // the next branch, where Retrofit's errorBody is null, so onError gets an
                // ErrorResponse with no message.
                if (response != null && response.isSuccessful() && response.body() != null) {
                    ContentWrapper<T> contentWrapper = response.body();
                    if (contentWrapper.isSuccessful()) {
                        // Exceptions thrown by successCallback itself are caught here too and
                        // reported as the data-parse error, not rethrown.
                        try {
                            if (successCallback != null) {
                                successCallback.call(contentWrapper.getBody());
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            errorResponse.setMessage(AppContext.getContext().getString(R.string.error_dataParseError));
                        }
                    } else {
                        errorResponse.setMessage(RequestManager.orDefaultError(contentWrapper.getMessage()));
                    }
                } else if (response != null && response.errorBody() != null) {
                    try {
                        String errorString = response.errorBody().string();
                        errorResponse = mapper.readValue(errorString, ErrorResponse.class);
                    } catch (Exception e) {
                        Logger.logThrowable("API", e);
                    }
                    // Without a server message, the status code picks the text: 401 gives the
                    // login-state message, 404 the not-found message, and any other code, e.g.
                    // 500, is inserted into the unknown-server-error template.
                    if (StringUtils.isEmpty(errorResponse.getMessage())) {
                        switch (response.code()) {
                            case 401:
                                errorResponse.setMessage(AppContext.getContext().getString(R.string.error_loginStateError));
                                break;
                            case 404:
                                errorResponse.setMessage(AppContext.getContext().getString(R.string.error_resourceNotFound));
                                break;
                            default:
                                errorResponse.setMessage(AppContext.getContext().getString(R.string.error_unknownServerErrorParam, response.code()));
                                break;
                        }
                    }
                }
                callback.onError(call, errorResponse);
            }
        });
        // Registered after enqueue so that cancelAll can reach it; removed again once answered.
        activeCalls.add(call);
    }

}
