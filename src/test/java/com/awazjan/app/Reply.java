/*
 * Turns a JSON argument string into a map, sends it as one call over MainActivity's messenger, and
 * runs the Robolectric main looper until one of the three callbacks marks the reply answered. The
 * callbacks only write fields of this object, so send reads them right after the loop. If no
 * answer comes in time, answered stays false and the other fields keep their defaults.
 */
package com.awazjan.app;

import channel.ChannelCall;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import results.ResultCallback;

/** Records the answer to one call sent through MainActivity's messenger. */
public final class Reply implements ResultCallback {
    public boolean answered;
    public Object value;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    /** Sends the call with JSON arguments and runs the main looper until it is answered (at most 10 s). */
    public static Reply send(MainActivity activity, String channel, String method, String json) throws Exception {
        Map<String, Object> arguments = new HashMap<>();
        // A null json becomes an empty object, so the call still gets an empty argument map rather
        // than null.
        JSONObject object = new JSONObject(json == null ? "{}" : json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // get keeps org.json types, so nested objects arrive as JSONObject, arrays as
            // JSONArray and JSON null as JSONObject.NULL, not as maps, lists or null.
            arguments.put(key, object.get(key));
        }
        Reply reply = new Reply();
        activity.messenger.send(channel, new ChannelCall(method, arguments), reply);
        // 1000 rounds of idle plus a 10 ms sleep give the 10 s bound; the sleep gives background
        // work time to post its answer before the next idle.
        for (int i = 0; i < 1000 && !reply.answered; i++) {
            ShadowLooper.idleMainLooper();
            if (!reply.answered) {
                Thread.sleep(10);
            }
        }
        return reply;
    }

    @Override
    public void success(Object result) {
        answered = true;
        value = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        answered = true;
        errorCode = code;
        errorMessage = message;
    }

    @Override
    public void notImplemented() {
        answered = true;
        notImplemented = true;
    }
}
