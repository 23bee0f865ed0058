/*
 * Owns one Store whose SparseArray maps entry ids to their saved states.
 */
package view;

import android.util.SparseArray;

public final class ViewRegistry {
    public final Store store = new Store();

    public static final class Store {
        public final SparseArray<EntryState> entries = new SparseArray<>();
    }
}
