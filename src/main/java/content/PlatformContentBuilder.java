/*
 * Forwards the link URI and extras to a platform ContentInfo.Builder created from clip and source,
 * so it runs only on API 31 or later, where that class exists. build returns the ContentInfo that
 * ViewContent casts to on those levels.
 */
package content;

import android.content.ClipData;
import android.net.Uri;
import android.os.Bundle;

/** The content builder from API 31, over the platform's ContentInfo.Builder. */
public final class PlatformContentBuilder implements ContentBuilder {
    private final android.view.ContentInfo.Builder builder;

    public PlatformContentBuilder(ClipData clip, int source) {
        this.builder = new android.view.ContentInfo.Builder(clip, source);
    }

    @Override
    public void setLinkUri(Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    @Override
    public void setExtras(Bundle extras) {
        builder.setExtras(extras);
    }

    @Override
    public Object build() {
        return builder.build();
    }
}
