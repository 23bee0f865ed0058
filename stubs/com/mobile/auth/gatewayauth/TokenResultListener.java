/*
 * Stand-in for the phone-number sign-in SDK (com.mobile.auth.gatewayauth), which no registry
 * serves: only the members that the app calls. The SDK answers with a JSON object holding "code",
 * "msg" and, on a token, "token".
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String json);

    void onTokenFailed(String json);
}
