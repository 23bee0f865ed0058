/*
 * Static helpers for hot-update patch files. They fetch a patch over HTTPS while hashing it, check
 * that a native library fits the device ABI, verify a signed patch description against an embedded
 * EC public key, and write descriptor JSON by replacing the file in one rename. download returns
 * lowercase hex, the same form verifySignature lowercases the request hash into. currentAbi yields
 * the ABI names that matchesElfAbi accepts, and rootDir is the folder under app files.
 */
package app.update;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

/** Files of the hot-update patches; INSTANCE is the lock over their descriptors. */
public final class PatchStore {
    public static final PatchStore INSTANCE = new PatchStore();

    // The public half (X.509, P-256) of the key that signs patches.
    private static final String SIGNING_KEY =
            "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEY9GX+7tzDWpfdY/NC4jzyIW3w6vIW3I+PwwiaxaevWTF5lQVGPnbOc4h8d7lfBymnKI126TqOxJmw3LavFLodw==";

    private PatchStore() {
    }

    public static String currentAbi() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the ABI the device prefers.
        return Build.SUPPORTED_ABIS[0];
    }

    public static File rootDir(Context context) {
        return new File(context.getFilesDir(), "hot_update");
    }

    /** Fetches request.url over HTTPS into file and returns the SHA-256 hex of what was written. */
    public static String download(DownloadRequest request, File file) throws IOException, GeneralSecurityException {
        // The cast needs an https URL; a plain http URL gives a connection that is not an
        // HttpsURLConnection, and the cast throws ClassCastException.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(request.url).openConnection();
        // Connecting may take up to 15 seconds, and each read may block up to 30 seconds before it
        // times out.
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        try {
            // Any final status other than 200 throws before file is opened, so the target file is
            // not touched.
            if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest sees each byte as it streams into the file, so the hash is of exactly
            // what was written, without re-reading the disk.
            try (InputStream in = new DigestInputStream(connection.getInputStream(), digest);
                    OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            // BigInteger(1, …) reads the digest as positive and %064x pads leading zeros, so the
            // result is always 64 lowercase hex characters; a digest starting with byte 0x0A still
            // begins with "0a".
            return String.format("%064x", new BigInteger(1, digest.digest()));
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            connection.disconnect();
        }
    }

    /** Whether the file is a little-endian ELF file of the ABI's class and machine. */
    public static boolean matchesElfAbi(File file, String abi) throws IOException {
        byte[] header;
        try (InputStream in = new FileInputStream(file)) {
            // Twenty bytes cover the 16-byte identification plus e_type and e_machine; readNBytes
            // returns fewer only at end of file, which the next check rejects.
            header = in.readNBytes(20);
        }
        // Requires the 0x7F 'E' 'L' 'F' magic and data encoding 1 (little-endian); a short file
        // returns false instead of indexing past the array.
        if (header.length < 20 || header[0] != 0x7F || header[1] != 'E' || header[2] != 'L' || header[3] != 'F'
                || header[5] != 1) {
            return false;
        }
        // EI_CLASS is 1 for 32-bit objects and 2 for 64-bit objects.
        int elfClass = header[4];
        // e_machine is read little-endian from offsets 18 and 19; bytes B7 00 give 183, which is
        // accepted only with class 2, for arm64-v8a.
        int machine = (header[18] & 0xFF) | (header[19] & 0xFF) << 8;
        switch (abi) {
            case "armeabi-v7a":
                return elfClass == 1 && machine == 40;
            case "arm64-v8a":
                return elfClass == 2 && machine == 183;
            case "x86":
                return elfClass == 1 && machine == 3;
            case "x86_64":
                return elfClass == 2 && machine == 62;
            default:
                // Any ABI name not listed never matches.
                return false;
        }
    }

    /**
     * Checks the Base64 SHA256withECDSA signature over
     * "baseVersionCode|patchVersion|abi|size|sha256 in lowercase|engineVersion".
     */
    public static boolean verifySignature(DownloadRequest request) {
        // With base 120, patch 3, abi x86_64, size 4096 and sha256 "AB…", the signed text is
        // "120|3|x86_64|4096|ab…|" followed by engineVersion; every field must equal what was
        // signed, but the hash's letter case does not matter.
        String signed = request.baseVersionCode + "|" + request.patchVersion + "|" + request.abi + "|" + request.size
                + "|" + request.sha256.toLowerCase(Locale.ROOT) + "|" + request.engineVersion;
        try {
            Signature verifier = Signature.getInstance("SHA256withECDSA");
            // The key is decoded from Base64 and rebuilt on every call; no key object is cached
            // between calls.
            verifier.initVerify(KeyFactory.getInstance("EC")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(SIGNING_KEY))));
            verifier.update(signed.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getDecoder().decode(request.signature));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Writes the descriptor's JSON to a temporary file, then moves it over file. */
    public static void writeDescriptor(File file, PatchDescriptor descriptor) throws IOException, JSONException {
        // The temporary file sits beside file, so the rename stays within one directory.
        File temp = new File(file.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(descriptor.toJson().toString().getBytes(StandardCharsets.UTF_8));
            // Syncing before the rename puts the bytes on disk before the name points to them, so
            // readers see either the old descriptor or the complete new one.
            out.getFD().sync();
        }
        // When the rename fails, the temporary file is deleted and the previous descriptor is left
        // unchanged.
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot replace " + file);
        }
    }
}
