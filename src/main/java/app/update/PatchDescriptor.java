/*
 * Immutable description of a patch, with the same version, ABI, hash, size, signature and engine
 * fields as a download request, plus a path where a request has a URL. toJson turns it into a JSON
 * object with snake_case keys. equals, hashCode and toString all cover the eight fields.
 */
package app.update;

import org.json.JSONException;
import org.json.JSONObject;

public final class PatchDescriptor {
  public final long baseVersionCode;
  public final long patchVersion;
  public final String abi;
  public final String sha256;
  public final long size;
  public final String signature;
  public final String engineVersion;
  public final String path;

  /**
   * size is the third argument though it is declared fifth. The strings follow in the order abi,
   * sha256, signature, engineVersion, path.
   */
  public PatchDescriptor(
      long baseVersionCode,
      long patchVersion,
      long size,
      String abi,
      String sha256,
      String signature,
      String engineVersion,
      String path) {
    this.baseVersionCode = baseVersionCode;
    this.patchVersion = patchVersion;
    this.abi = abi;
    this.sha256 = sha256;
    this.size = size;
    this.signature = signature;
    this.engineVersion = engineVersion;
    this.path = path;
  }

  /**
   * Writes each field under a snake_case key, so patchVersion goes under patch_version, and the
   * long fields stay numeric. JSONException is declared because JSONObject.put declares it.
   */
  public final JSONObject toJson() throws JSONException {
    JSONObject object = new JSONObject();
    object.put("base_version_code", this.baseVersionCode);
    object.put("patch_version", this.patchVersion);
    object.put("abi", this.abi);
    object.put("sha256", this.sha256);
    object.put("size", this.size);
    object.put("signature", this.signature);
    object.put("engine_version", this.engineVersion);
    object.put("path", this.path);
    return object;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof PatchDescriptor)) {
      return false;
    } else {
      // The string fields are compared by calling equals on this object's values, so they are
      // expected to be non-null.
      PatchDescriptor value = (PatchDescriptor) other;
      return this.baseVersionCode == value.baseVersionCode
          && this.patchVersion == value.patchVersion
          && this.abi.equals(value.abi)
          && this.sha256.equals(value.sha256)
          && this.size == value.size
          && this.signature.equals(value.signature)
          && this.engineVersion.equals(value.engineVersion)
          && this.path.equals(value.path);
    }
  }

  @Override
  public final int hashCode() {
    // Combines the fields with multiplier 31 in declaration order, over the same eight fields that
    // equals compares.
    int result =
        31
                * (31
                        * (31 * (31 * Long.hashCode(this.baseVersionCode) + Long.hashCode(this.patchVersion))
                                + this.abi.hashCode())
                        + this.sha256.hashCode())
            + Long.hashCode(this.size);
    return 31 * (31 * (31 * result + this.signature.hashCode()) + this.engineVersion.hashCode())
        + this.path.hashCode();
  }

  @Override
  public final String toString() {
    return "PatchDescriptor(baseVersionCode="
        + this.baseVersionCode
        + ", patchVersion="
        + this.patchVersion
        + ", abi="
        + this.abi
        + ", sha256="
        + this.sha256
        + ", size="
        + this.size
        + ", signature="
        + this.signature
        + ", engineVersion="
        + this.engineVersion
        + ", path="
        + this.path
        + ")";
  }
}
