/*
 * Immutable entry id with its saved state, which may be null; the test restores id 7 through it.
 */
package view;

public final class ViewEntry {
    private final int id;
    private final EntryState savedState;

    public ViewEntry(int id, EntryState savedState) {
        this.id = id;
        this.savedState = savedState;
    }

    public int getId() {
        return id;
    }

    public EntryState getSavedState() {
        return savedState;
    }
}
