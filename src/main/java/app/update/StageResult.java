/*
 * Immutable outcome of staging a patch: whether it was staged, a reason string and the patch
 * version involved, with value equality over all three.
 */
package app.update;

public final class StageResult {
  public final boolean staged;
  public final String reason;
  public final long patchVersion;

  public StageResult(boolean staged, String reason, long patchVersion) {
    this.staged = staged;
    this.reason = reason;
    this.patchVersion = patchVersion;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof StageResult)) {
      return false;
    } else {
      StageResult value = (StageResult) other;
      return this.staged == value.staged
          && this.reason.equals(value.reason)
          && this.patchVersion == value.patchVersion;
    }
  }

  @Override
  public final int hashCode() {
    // Starts from staged, then folds in reason and patchVersion with multiplier 31. reason must be
    // non-null here and in equals.
    int result = Boolean.hashCode(this.staged);
    result = 31 * result + this.reason.hashCode();
    result = 31 * result + Long.hashCode(this.patchVersion);
    return result;
  }

  @Override
  public final String toString() {
    return "StageResult(staged="
        + this.staged
        + ", reason="
        + this.reason
        + ", patchVersion="
        + this.patchVersion
        + ")";
  }
}
