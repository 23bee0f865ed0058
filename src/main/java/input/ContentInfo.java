/*
 * Wraps a platform InputContentInfo and forwards each call to it, so the IME's content can travel
 * as this type while the platform object stays reachable.
 */
package input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/** Content that an IME commits, over the platform's InputContentInfo. */
public final class ContentInfo {
    public final InputContentInfo info;

    public ContentInfo(InputContentInfo info) {
        this.info = info;
    }

    public void requestPermission() {
        info.requestPermission();
    }

    /**
     * Returns the wrapped platform object itself, typed as Object, exactly as given to the
     * constructor.
     */
    public Object unwrap() {
        return info;
    }

    public ClipDescription getDescription() {
        return info.getDescription();
    }

    public Uri getContentUri() {
        return info.getContentUri();
    }

    public Uri getLinkUri() {
        return info.getLinkUri();
    }
}
