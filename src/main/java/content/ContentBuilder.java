/*
 * Builder over received content, so callers set the link URI and extras the same way on every API
 * level.
 */
package content;

import android.net.Uri;
import android.os.Bundle;

/** Builds the content that a view receives. */
public interface ContentBuilder {
    void setLinkUri(Uri linkUri);

    void setExtras(Bundle extras);

    Object build();
}
