/*
 * Two-method callback; a font load ends in either onLoaded with the font or onFailed with the
 * error.
 */
package loader;

/** The caller's callback for a font load. */
public interface LoaderCallback {
    void onLoaded(Object font);

    void onFailed(Throwable error);
}
