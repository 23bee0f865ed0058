/*
 * Reads a text list of calls, sends each through Reply.send to one activity built by Robolectric,
 * and prints one outcome line per call. Every call goes to the same activity, so state left by one
 * call is seen by the later ones.
 */
package com.awazjan.app;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the UI side (not part of the default test run): starts MainActivity, sends each call of the
 * file named by -Dcalls (channel, method, JSON arguments; one a line) and prints its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void sendCalls() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String file = System.getProperty("calls", "src/test/java/com/awazjan/app/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            // A limit of three fields keeps spaces inside the JSON; "auth login {\"a\": 1}" gives
            // channel auth, method login and arguments {"a": 1}.
            String[] parts = line.trim().split("\\s+", 3);
            Reply reply = Reply.send(activity, parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            // notImplemented is checked first, then an error code, then success; a call that was
            // never answered prints "no reply".
            System.out.println(parts[0] + " " + parts[1] + " -> " + (reply.notImplemented ? "notImplemented"
                    : reply.errorCode != null ? "error " + reply.errorCode + ": " + reply.errorMessage
                    : reply.answered ? "success " + reply.value : "no reply"));
        }
    }
}
