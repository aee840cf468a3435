// Stand-in for the Umeng push SDK's callback interface (the SDK is not available to this build).
package com.umeng.message;

/**
 * The answer to PushAgent.enable, on the main thread.
 */
public interface IUmengCallback {

    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
