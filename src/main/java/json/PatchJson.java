/*
 * Rebuilds a PatchDescriptor by reading eight required fields and passing them to its constructor
 * by position.
 */
package json;

import app.update.PatchDescriptor;

import org.json.JSONException;
import org.json.JSONObject;

public final class PatchJson {
    private PatchJson() {
    }

    /** Reads a descriptor back from the keys that PatchDescriptor.toJson writes. */
    public static PatchDescriptor parseDescriptor(JSONObject json) throws JSONException {
        // getLong and getString throw JSONException for an absent key, so a partial object fails
        // instead of yielding defaults; the argument order must match the constructor's.
        return new PatchDescriptor(json.getLong("base_version_code"), json.getLong("patch_version"), json.getLong("size"),
                json.getString("abi"), json.getString("sha256"), json.getString("signature"),
                json.getString("engine_version"), json.getString("path"));
    }
}
