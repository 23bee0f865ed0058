/*
 * Immutable value describing one patch download: the base version it applies to, the patch
 * version, ABI, source URL, expected SHA-256 and size, signature and engine version. equals,
 * hashCode and toString all cover the same eight fields, so requests with equal fields act as the
 * same key in maps and sets.
 */
package app.update;

public final class DownloadRequest {
  public final long baseVersionCode;
  public final long patchVersion;
  public final String abi;
  public final String url;
  public final String sha256;
  public final long size;
  public final String signature;
  public final String engineVersion;

  /**
   * Argument order differs from field order: size comes third, right after the two version numbers
   * and before the strings.
   */
  public DownloadRequest(
      long baseVersionCode,
      long patchVersion,
      long size,
      String abi,
      String url,
      String sha256,
      String signature,
      String engineVersion) {
    this.baseVersionCode = baseVersionCode;
    this.patchVersion = patchVersion;
    this.abi = abi;
    this.url = url;
    this.sha256 = sha256;
    this.size = size;
    this.signature = signature;
    this.engineVersion = engineVersion;
  }

  /**
   * The string fields are compared by calling equals on this object's values, so they are expected
   * to be non-null.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof DownloadRequest)) {
      return false;
    } else {
      DownloadRequest value = (DownloadRequest) other;
      return this.baseVersionCode == value.baseVersionCode
          && this.patchVersion == value.patchVersion
          && this.abi.equals(value.abi)
          && this.url.equals(value.url)
          && this.sha256.equals(value.sha256)
          && this.size == value.size
          && this.signature.equals(value.signature)
          && this.engineVersion.equals(value.engineVersion);
    }
  }

  @Override
  public final int hashCode() {
    // Folds the fields in declaration order with multiplier 31, over the same fields that equals
    // compares.
    int result =
        31
            * (31 * (31 * (31 * (31 * Long.hashCode(this.baseVersionCode) + Long.hashCode(this.patchVersion)) + this.abi.hashCode()) + this.url.hashCode()) + this.sha256.hashCode())
            + Long.hashCode(this.size);
    return 31 * (31 * result + this.signature.hashCode()) + this.engineVersion.hashCode();
  }

  @Override
  public final String toString() {
    return "DownloadRequest(baseVersionCode="
        + this.baseVersionCode
        + ", patchVersion="
        + this.patchVersion
        + ", abi="
        + this.abi
        + ", url="
        + this.url
        + ", sha256="
        + this.sha256
        + ", size="
        + this.size
        + ", signature="
        + this.signature
        + ", engineVersion="
        + this.engineVersion
        + ")";
  }
}
