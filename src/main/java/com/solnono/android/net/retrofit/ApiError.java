/*
 * Unchecked exception that turns a failed Retrofit Result into a display message and an error
 * type. The constructor runs buildMsg once, so the message and type are fixed before any getter is
 * called; getMessage returns that message instead of the superclass one.
 */
package com.solnono.android.net.retrofit;

import com.solmero.android.common.AppContext;
import com.solnono.android.R;
import com.solnono.android.net.response.ContentWrapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.adapter.rxjava.Result;

import unnamed.Logger;

public class ApiError extends RuntimeException {

    public enum ErrorType {
        NORMAL, LOGIN, NETWORK
    }

    private String TAG = "ApiError";

    /**
     * Starts as NORMAL, so any path in buildMsg that does not assign it leaves NORMAL.
     */
    private ErrorType errorType = ErrorType.NORMAL;

    /**
     * The Call that failed, handed back unchanged by getTag.
     */
    private Call tag;

    private String errorMessage;

    private Result result;

    public ApiError(Call tag, Result result) {
        this.tag = tag;
        this.result = result;
        buildMsg();
    }

    /**
     * If the Result has no error and either no response or a failed response with no error body,
     * errorMessage stays null and getMessage returns null.
     */
    private void buildMsg() {
        // A transport failure always gives the network-error string, and errorType stays NORMAL.
        if (result.isError()) {
            //如果请求错误，显示网络错误
            errorMessage = AppContext.getContext().getString(R.string.error_networkError);
        } else {
            Response response = result.response();
            if (response != null) {
                // For a 2xx response the body is cast to ContentWrapper; a message of exactly
                // "login" sets LOGIN, any other keeps NORMAL, and the message itself becomes the
                // error text.
                if (response.isSuccessful()) {
                    if (((ContentWrapper) response.body()).getMessage().equals("login")) {
                        errorType = ErrorType.LOGIN;
                    } else {
                        errorType = ErrorType.NORMAL;
                    }
                    errorMessage = ((ContentWrapper) response.body()).getMessage();
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // A read failure is only logged.
                            errorMessage = response.errorBody().string();
                        } catch (IOException e) {
                            Logger.logThrowable(TAG, e);
                        }

                        // The body, empty or not, is swapped for a code-based string. 401 and 422
                        // share one string. Any other code, such as 500, is formatted into the
                        // unknown-error text.
                        switch (response.code()) {
                            case 404:
                                errorMessage = AppContext.getContext().getString(R.string.error_resourceNotFound);
                                break;
                            case 401:
                            case 422:
                                errorMessage = AppContext.getContext().getString(R.string.error_loginStateError);
                                break;
                            default:
                                errorMessage = AppContext.getContext().getString(R.string.error_unknownServerErrorParam, response.code());
                        }
                    }
                }
            }
        }
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    /**
     * Overrides RuntimeException so callers get the built text, since no message is passed to the
     * superclass constructor.
     */
    @Override
    public String getMessage() {
        return errorMessage;
    }

    public Call getTag() {
        return tag;
    }
}
