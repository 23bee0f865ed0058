/*
 * Looks up content providers that answer the emoji-font intent action and builds a loader config
 * for the first one belonging to a system app.
 */
package emoji;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;

/** Finds the system's emoji font provider. */
public final class FontProviders {
    private FontProviders() {
    }

    /** The config of the first system app's provider of the emoji font, or null when there is none. */
    public static FontProviderConfig findSystemProvider(Context context) {
        for (ResolveInfo resolved : context.getPackageManager()
                .queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0)) {
            ProviderInfo provider = resolved.providerInfo;
            // Entries without provider or application info, and those from apps that are not
            // system apps, are skipped; the first system match in the package manager's order
            // wins, and null means none qualified.
            if (provider != null && provider.applicationInfo != null
                    && (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new FontProviderConfig(new FontLoader(context, provider.authority));
            }
        }
        return null;
    }
}
