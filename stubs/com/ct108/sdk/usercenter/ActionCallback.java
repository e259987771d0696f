// Stand-in for the sign-in SDK (com.ct108.sdk.usercenter): the result of one of its screens.
package com.ct108.sdk.usercenter;

public interface ActionCallback {
    void onCompleted(int actionId, int status, String message);
}
