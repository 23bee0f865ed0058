/*
 * Immutable one-field holder around a ContentInfo wrapper, set once in the constructor.
 */
package input;

/** Holds the content that an IME commits. */
public final class InputContent {
    public final ContentInfo info;

    public InputContent(ContentInfo info) {
        this.info = info;
    }
}
