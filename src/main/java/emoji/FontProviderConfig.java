/*
 * Holds the loader for the provider that FontProviders found.
 */
package emoji;

/** The emoji font provider that was found, through its loader. */
public final class FontProviderConfig {
    public final FontLoader loader;

    public FontProviderConfig(FontLoader loader) {
        this.loader = loader;
    }
}
