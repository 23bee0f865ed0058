/*
 * Stand-in for the phone-number sign-in SDK's reporter (com.mobile.auth.gatewayauth), which no
 * registry serves: it only keeps whether logging is on.
 */
package com.mobile.auth.gatewayauth;

public final class SdkReporter {
    public boolean loggerEnabled = true;

    public void setLoggerEnable(boolean enabled) {
        loggerEnabled = enabled;
    }
}
