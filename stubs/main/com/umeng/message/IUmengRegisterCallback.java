// Stand-in for the push SDK's registration callback: receives the device token or a failure.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
