/*
 * Stand-in for the phone-number sign-in SDK's feature switches (com.mobile.auth.gatewayauth),
 * which no registry serves: it keeps what is put.
 */
package com.mobile.auth.gatewayauth.manager;

import java.util.HashMap;
import java.util.Map;

public final class FeatureManager {
    private static final FeatureManager INSTANCE = new FeatureManager();

    public final Map<String, String> features = new HashMap<>();

    public static FeatureManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, String value) {
        features.put(key, value);
    }
}
