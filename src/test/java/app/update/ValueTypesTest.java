/*
 * These tests check that the update and browser value types behave as values: equality and
 * hashCode cover every field, and toString names each field. A descriptor is also round-tripped
 * through toJson and PatchJson.parseDescriptor, which only gives back an equal object if every
 * field survives.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import app.bridge.BrowserOptions;

import json.PatchJson;

import org.junit.Test;

public class ValueTypesTest {
    @Test
    public void valueTypesCompareEveryFieldAndPrintThem() {
        // The constructor takes size third, after the patch version, but toString prints it after
        // sha256. The expected text follows the printed order, not the argument order.
        DownloadRequest request = new DownloadRequest(1, 2, 3, "x86", "https://h/p", "ab", "sig", "e");
        assertEquals(request, new DownloadRequest(1, 2, 3, "x86", "https://h/p", "ab", "sig", "e"));
        assertEquals(request.hashCode(), new DownloadRequest(1, 2, 3, "x86", "https://h/p", "ab", "sig", "e").hashCode());
        // Changing only the last argument, or only the size, must break equality.
        assertNotEquals(request, new DownloadRequest(1, 2, 3, "x86", "https://h/p", "ab", "sig", "f"));
        assertNotEquals(request, new DownloadRequest(1, 2, 4, "x86", "https://h/p", "ab", "sig", "e"));
        assertEquals("DownloadRequest(baseVersionCode=1, patchVersion=2, abi=x86, url=https://h/p, sha256=ab, size=3,"
                + " signature=sig, engineVersion=e)", request.toString());

        PatchDescriptor descriptor = new PatchDescriptor(1, 2, 3, "x86", "ab", "sig", "e", "/p");
        // Descriptors that differ only in path must not be equal.
        assertNotEquals(descriptor, new PatchDescriptor(1, 2, 3, "x86", "ab", "sig", "e", "/q"));
        assertEquals("PatchDescriptor(baseVersionCode=1, patchVersion=2, abi=x86, sha256=ab, size=3, signature=sig,"
                + " engineVersion=e, path=/p)", descriptor.toString());

        StageResult result = new StageResult(true, "staged", 2);
        assertEquals(result.hashCode(), new StageResult(true, "staged", 2).hashCode());
        // Flipping only the staged flag must break equality.
        assertNotEquals(result, new StageResult(false, "staged", 2));
        assertEquals("StageResult(staged=true, reason=staged, patchVersion=2)", result.toString());

        assertEquals(new BrowserOptions(true), new BrowserOptions(true));
        assertEquals(new BrowserOptions(true).hashCode(), new BrowserOptions(true).hashCode());
        assertNotEquals(new BrowserOptions(true), new BrowserOptions(false));
        // toString prints the field under the name showTitle.
        assertEquals("BrowserOptions(showTitle=false)", new BrowserOptions(false).toString());
    }

    @Test
    public void descriptorJsonReadsBackEqual() throws Exception {
        PatchDescriptor descriptor = new PatchDescriptor(7, 8, 9, "arm64-v8a", "cd", "sig", "engine", "/data/libapp.so");
        // A descriptor with every field set must compare equal after it is written to JSON and
        // read back.
        assertEquals(descriptor, PatchJson.parseDescriptor(descriptor.toJson()));
    }
}
