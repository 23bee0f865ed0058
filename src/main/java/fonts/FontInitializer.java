/*
 * Holds the context given at construction and nothing more.
 */
package fonts;

import android.content.Context;

public final class FontInitializer {
    public final Context context;

    public FontInitializer(Context context) {
        this.context = context;
    }
}
