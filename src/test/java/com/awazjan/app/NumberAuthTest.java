/*
 * These tests cover the number-auth channel. authorize checks its configuration, returns a token
 * and keeps a verification pending; further authorize calls are blocked until completeVerification
 * or cancel ends it. SDK failures reported through TokenResultDispatcher also end the pending call
 * and clear the handler's state. sendWithoutWaiting sends through the messenger directly, so the
 * test can inspect the Reply while the call is still open.
 */
package com.awazjan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.update.AliyunNumberAuthHandler;

import channel.ChannelCall;

import java.util.Map;

import listeners.TokenResultDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NumberAuthTest {
    private static final String AUTH = "com.awazjan.app/aliyun_fusion_auth";
    /**
     * The secret has spaces around it but is still accepted, and both policy URLs use HTTPS.
     */
    private static final String VALID = "{\"sdkAuthSecret\":\" s \",\"userAgreementUrl\":\"https://a/terms\","
            + "\"privacyPolicyUrl\":\"https://a/privacy\"}";

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void authorizeGivesATokenAndHoldsThePageUntilVerified() throws Exception {
        Object token = Reply.send(activity, AUTH, "authorize", VALID).value;
        assertTrue(token instanceof String);
        // While a verification is pending, a second authorize fails with in_progress.
        assertEquals("in_progress", Reply.send(activity, AUTH, "authorize", VALID).errorCode);
        assertEquals(Boolean.TRUE, Reply.send(activity, AUTH, "completeVerification", null).value);
        // Once the pending verification is completed, a second completion answers false.
        assertEquals(Boolean.FALSE, Reply.send(activity, AUTH, "completeVerification", null).value);
        // A fresh authorize after completion must issue a different token.
        assertNotEquals(token, Reply.send(activity, AUTH, "authorize", VALID).value);
    }

    @Test
    public void cancelAndSdkFailuresEndThePendingAuthorize() throws Exception {
        Reply pending = sendWithoutWaiting();
        // Cancelling answers true and fails the open authorize with "cancelled".
        assertEquals(Boolean.TRUE, Reply.send(activity, AUTH, "cancel", null).value);
        assertEquals("cancelled", pending.errorCode);
        ShadowLooper.idleMainLooper();
        // Even after the main looper runs, the cancelled call must never receive a value.
        assertNull(pending.value);

        pending = sendWithoutWaiting();
        AliyunNumberAuthHandler handler = (AliyunNumberAuthHandler) activity.messenger.handlers.get(AUTH);
        // The failure JSON's code "net err!" comes back as "net_err_", with the space and the '!'
        // each replaced by an underscore. The message is passed through unchanged.
        new TokenResultDispatcher(3, handler).onTokenFailed("{\"code\":\"net err!\",\"msg\":\"no network\"}");
        assertEquals("net_err_", pending.errorCode);
        assertEquals("no network", pending.errorMessage);
        // The failure also clears the pending flag and drops the helper, so a later authorize
        // starts afresh.
        assertFalse(handler.verificationPending);
        assertNull(handler.authHelper);
    }

    private Reply sendWithoutWaiting() {
        Reply reply = new Reply();
        activity.messenger.send(AUTH, new ChannelCall("authorize", Map.of("sdkAuthSecret", "s",
                "userAgreementUrl", "https://a", "privacyPolicyUrl", "https://b")), reply);
        return reply;
    }

    @Test
    public void invalidConfigurationIsRefusedBeforeTheSdk() throws Exception {
        // A missing secret is refused before the SDK is reached.
        assertEquals("invalid_configuration", Reply.send(activity, AUTH, "authorize",
                "{\"userAgreementUrl\":\"https://a\",\"privacyPolicyUrl\":\"https://b\"}").errorCode);
        // A plain-HTTP privacy URL is refused the same way.
        assertEquals("invalid_configuration", Reply.send(activity, AUTH, "authorize",
                VALID.replace("https://a/privacy", "http://a/privacy")).errorCode);
        assertTrue(Reply.send(activity, AUTH, "logout", null).notImplemented);
    }
}
