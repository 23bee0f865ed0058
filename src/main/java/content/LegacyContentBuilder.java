/*
 * A holder for content before API 31 that is its own result: build returns this, so ViewContent
 * can read clip back after a cast. clip and source are public fields with no setter here, and
 * linkUri and extras are only stored.
 */
package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/** The content builder before API 31, which has no platform ContentInfo: it is the content itself. */
public final class LegacyContentBuilder implements ContentBuilder {
    public ClipData clip;
    public int source;
    public Uri linkUri;
    public Bundle extras;

    @Override
    public void setLinkUri(Uri linkUri) {
        this.linkUri = linkUri;
    }

    @Override
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    @Override
    public Object build() {
        return this;
    }
}
