/*
 * Stand-in for the phone-number sign-in SDK (com.mobile.auth.gatewayauth), which no registry
 * serves. It reaches no carrier: getLoginToken shows no page, reports it as shown and answers
 * with a fresh random token, or with a failure when no SDK secret was set. Codes are the SDK's
 * documented ones: 600001 page shown, 600000 token, 600017 secret unusable.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SdkReporter reporter = new SdkReporter();
    private TokenResultListener listener;
    private String secret;
    private AuthUIConfig config;
    private boolean pageOpen;

    private PhoneNumberAuthHelper() {
    }

    /** The one helper, now reporting to listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public SdkReporter getReporter() {
        return reporter;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setAuthSDKInfo(String secret) {
        this.secret = secret;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        this.config = config;
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void userControlAuthPageCancel() {
    }

    public void setAuthPageUseDayLight(boolean dayLight) {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    /** Answers on the main thread: page shown, then a token made for this call. */
    public void getLoginToken(Context context, int timeoutMs) {
        mainHandler.post(() -> {
            if (secret == null || secret.isEmpty()) {
                report(false, "600017", "sdk secret is not set", null);
                return;
            }
            pageOpen = true;
            report(true, "600001", "auth page shown", null);
            report(true, "600000", "token obtained", UUID.randomUUID().toString());
        });
    }

    /**
     * Does nothing in this stub, while the SDK hides the loading indicator on its sign-in page.
     */
    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        pageOpen = false;
    }

    private void report(boolean success, String code, String message, String token) {
        TokenResultListener target = listener;
        if (target == null) {
            return;
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", code).put("msg", message).putOpt("token", token);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (success) {
            target.onTokenSuccess(ret.toString());
        } else {
            target.onTokenFailed(ret.toString());
        }
    }
}
