/*
 * Hands built content to an EditTextView, choosing the path by API level.
 */
package content;

import android.content.ClipData;
import android.os.Build;

import widgets.EditTextView;

public final class ViewContent {
    private ViewContent() {
    }

    /** Hands the built content to the view and returns what it did not take, null when it took all. */
    public static Object receive(EditTextView view, Object content) {
        // On API 31 or later, content must be a ContentInfo from PlatformContentBuilder, and the
        // view returns the part it did not consume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return view.performReceiveContent((android.view.ContentInfo) content);
        }
        // Before API 31 each item of the clip is appended as text.
        ClipData clip = ((LegacyContentBuilder) content).clip;
        for (int i = 0; i < clip.getItemCount(); i++) {
            view.append(clip.getItemAt(i).coerceToText(view.getContext()));
        }
        return null;
    }
}
