// Stand-in for Alibaba Cloud Push's com.alibaba.sdk.android.push.CommonCallback (the Ali push SDK
// is not served by any registry here): the answer to each CloudPushService call.
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
