/*
 * Adapts the SDK's token listener to a handler carried in payload: success JSON is parsed and
 * routed by its code, and failure JSON is reduced to a code and a message. The handler's
 * pendingResult is the shared state: it is answered at most once, it is cleared before its
 * callback runs, and verificationPending is set at the same moment. Pages shown are only logged,
 * and codes that match neither constant are ignored.
 */
package listeners;

import app.update.AliyunNumberAuthHandler;

import com.mobile.auth.gatewayauth.TokenResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import results.ResultCallback;

/** Token results; kind 3 is the sign-in SDK's token listener of an AliyunNumberAuthHandler. */
public final class TokenResultDispatcher implements TokenResultListener {
    private static final String CODE_PAGE_SHOWN = "600001";
    private static final String CODE_TOKEN = "600000";

    public final int kind;
    public final Object payload;

    public TokenResultDispatcher(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /** The page shown is logged; a token answers the pending authorize, and the page stays open. */
    @Override
    public void onTokenSuccess(String json) {
        // Unchecked cast: any other payload type throws ClassCastException here.
        AliyunNumberAuthHandler handler = (AliyunNumberAuthHandler) payload;
        JSONObject ret;
        try {
            ret = new JSONObject(json);
        } catch (JSONException e) {
            // Unparseable success JSON ends the authorization through the handler's failure path,
            // carrying the parser's message.
            handler.reportFailure("invalid_response", e.getMessage());
            return;
        }
        // A missing code matches neither constant, so such an event is dropped without any reply.
        String code = ret.optString("code");
        if (CODE_PAGE_SHOWN.equals(code)) {
            AliyunNumberAuthHandler.logStage("page_shown");
        } else if (CODE_TOKEN.equals(code) && handler.pendingResult != null) {
            ResultCallback pending = handler.pendingResult;
            // Cleared before success runs, so a re-entrant or later token cannot answer the same
            // callback twice.
            handler.pendingResult = null;
            handler.verificationPending = true;
            pending.success(ret.optString("token"));
        }
    }

    /** Failures and the user's cancel end the authorization with the SDK's code and message. */
    @Override
    public void onTokenFailed(String json) {
        AliyunNumberAuthHandler handler = (AliyunNumberAuthHandler) payload;
        try {
            JSONObject ret = new JSONObject(json);
            handler.reportFailure(ret.optString("code"), ret.optString("msg"));
        } catch (JSONException e) {
            // Failure text that is not JSON is passed on whole as the message, with an empty code.
            handler.reportFailure("", json);
        }
    }
}
