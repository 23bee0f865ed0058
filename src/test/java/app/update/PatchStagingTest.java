/*
 * These tests cover the patch-staging channel call end to end. A local HTTPS server returns
 * whatever bytes are in body. Each request carries the payload's real SHA-256 and an ECDSA
 * signature made with a key from a PKCS12 test store. The process-wide default SSL socket factory
 * is replaced with one that trusts that store, then restored and the server stopped after every
 * test. The tests cover input rejected before any download, one successful staging with its file
 * layout, permissions and descriptor, a repeated request being refused, and checks that fail after
 * download leaving no files behind.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.awazjan.app.MainActivity;
import com.awazjan.app.Reply;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import json.PatchJson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatchStagingTest {
    /**
     * Every valid request carries this engine version, and it is the last field of the signed
     * text.
     */
    private static final String ENGINE = "0cd610717bde95fd88343c64f81c11ba4e5c0010";
    private static final String ABI = "armeabi-v7a";
    /**
     * This password opens both the key store and the keys inside it.
     */
    private static final char[] PASS = "testpass".toCharArray();

    /**
     * The original default is saved so that stop() can put back what start() replaces for the
     * whole process.
     */
    private final SSLSocketFactory oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
    private MainActivity activity;
    private KeyStore keys;
    private HttpsServer server;
    /**
     * The server thread reads this field, so volatile makes the test thread's assignment visible
     * there.
     */
    private volatile byte[] body;
    /**
     * This is the staging tree under the activity's files directory; tests check it for leftover
     * files.
     */
    private File root;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = new File(activity.getFilesDir(), "hot_update");
        keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/test.p12"), PASS);
        // The server presents only the localhost certificate.
        KeyStore serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("localhost", keys.getKey("localhost", PASS), PASS, keys.getCertificateChain("localhost"));
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(serverKeys, PASS);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Clients trust every certificate in the test store, so the localhost certificate is
        // accepted without touching system trust.
        trust.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
        // This changes the default for every HttpsURLConnection in the process, which is why
        // stop() restores it.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Port 0 lets the system choose a free port, and request() reads the actual port back from
        // the server.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // The field is read once so that the declared length and the written bytes come from
            // the same array.
            byte[] bytes = body;
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(oldFactory);
    }

    @Test
    public void rejectsBadRequestsBeforeAnyDownload() throws Exception {
        // Each case overwrites one field of an otherwise valid request and names the expected
        // reason. body is never set here, and root must not exist at the end, so all of these must
        // fail before any download.
        Object[][] cases = {
            {"baseVersionCode", 2, "base_version_mismatch"},
            {"patchVersion", 0, "invalid_patch_version"},
            {"abi", "x86", "abi_mismatch"},
            {"engineVersion", "0cd6", "engine_version_mismatch"},
            {"size", 0, "invalid_size"},
            {"sha256", "abc", "invalid_sha256"},
            {"signature", " ", "signature_missing"},
            {"url", "not a url", "invalid_url"},
            {"url", "http://localhost/p", "https_required"},
        };
        for (Object[] c : cases) {
            JSONObject json = request(elf(40)).put((String) c[0], c[1]);
            Map<?, ?> reply = stage(json);
            assertEquals(c[2], reply.get("reason"));
            assertEquals(Boolean.FALSE, reply.get("staged"));
        }
        assertFalse(root.exists());
    }

    @Test
    public void stagesAPatchOnceOverHttps() throws Exception {
        body = elf(40);
        JSONObject json = request(body);
        Map<?, ?> reply = stage(json);
        assertEquals("staged", reply.get("reason"));
        assertEquals(Boolean.TRUE, reply.get("staged"));
        // The reply reports the request's patch version, 2.
        assertEquals(2L, ((Number) reply.get("patchVersion")).longValue());

        // The staged path is built as patches, base version 1, patch version 2, the ABI, then
        // libapp.so.
        File library = new File(root, "patches/1/2/" + ABI + "/libapp.so");
        assertArrayEquals(body, Files.readAllBytes(library.toPath()));
        // The staged library must be readable by its owner only, with write and execute removed
        // for everyone.
        assertEquals(PosixFilePermissions.fromString("r--------"), Files.getPosixFilePermissions(library.toPath()));
        String pending = new String(Files.readAllBytes(new File(root, "pending.json").toPath()), StandardCharsets.UTF_8);
        // pending.json must read back as a descriptor made of the request's fields plus the
        // library's canonical path.
        assertEquals(new PatchDescriptor(1, 2, body.length, ABI, json.getString("sha256"), json.getString("signature"),
                ENGINE, library.getCanonicalPath()), PatchJson.parseDescriptor(new JSONObject(pending)));

        // The identical request now fails, because patch 2 is no longer newer than the one already
        // staged.
        reply = stage(json);
        assertEquals("patch_not_newer", reply.get("reason"));
        assertEquals(Boolean.FALSE, reply.get("staged"));
    }

    @Test
    public void failedChecksLeaveNoFiles() throws Exception {
        body = elf(40);
        // This is a well-formed 64-digit hash that differs from the payload's digest, so the
        // download is refused after the bytes arrive.
        assertFailure(request(body).put("sha256", "0".repeat(64)), "sha256_mismatch");
        // The signature is made with the real key but over text with a different patch version,
        // size and hash, so it does not verify for this request.
        assertFailure(request(body).put("signature", sign("1|3|" + ABI + "|64|x|" + ENGINE)), "signature_invalid");
        // Only the machine byte of the header changes, and the staged ABI is still armeabi-v7a.
        body = elf(3);
        assertFailure(request(body), "elf_abi_mismatch");
    }

    private void assertFailure(JSONObject json, String reason) throws Exception {
        Map<?, ?> reply = stage(json);
        assertEquals(reason, reply.get("reason"));
        assertEquals(Boolean.FALSE, reply.get("staged"));
        // No final file, no partial .download file and no pending descriptor may remain after a
        // failure.
        File dir = new File(root, "patches/1/2/" + ABI);
        assertFalse(new File(dir, "libapp.so").exists());
        assertFalse(new File(dir, "libapp.so.download").exists());
        assertFalse(new File(root, "pending.json").exists());
    }

    private Map<?, ?> stage(JSONObject json) throws Exception {
        Reply reply = Reply.send(activity, "com.awazjan.app/hot_update", "stagePatch", json.toString());
        // The call must be answered rather than reported as not implemented. Its value is the
        // reply map.
        assertTrue(reply.answered);
        return (Map<?, ?>) reply.value;
    }

    /** A valid signed request for patch 2 of the given payload. */
    private JSONObject request(byte[] payload) throws Exception {
        // A BigInteger with signum 1 treats the digest as positive, and %064x pads it with zeros
        // so leading zero bytes keep their digits.
        String sha = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(payload)));
        return new JSONObject().put("baseVersionCode", 1).put("patchVersion", 2).put("size", payload.length)
                .put("abi", ABI).put("engineVersion", ENGINE).put("sha256", sha)
                .put("url", "https://localhost:" + server.getAddress().getPort() + "/libapp.so")
                .put("signature", sign("1|2|" + ABI + "|" + payload.length + "|" + sha + "|" + ENGINE));
    }

    private String sign(String text) throws Exception {
        Signature signer = Signature.getInstance("SHA256withECDSA");
        // The signing key is the "patch" entry, which is separate from the TLS key the server
        // uses.
        signer.initSign((PrivateKey) keys.getKey("patch", PASS));
        signer.update(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** A 64-byte little-endian 32-bit ELF header for the machine. */
    private static byte[] elf(int machine) {
        byte[] elf = new byte[64];
        elf[0] = 0x7F;
        elf[1] = 'E';
        elf[2] = 'L';
        elf[3] = 'F';
        elf[4] = 1;
        elf[5] = 1;
        elf[6] = 1;
        // Only the low byte of the machine field is set, which is enough for values below 256 in a
        // little-endian header.
        elf[18] = (byte) machine;
        return elf;
    }
}
