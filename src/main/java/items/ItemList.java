/*
 * The ArrayList-backed ItemStore; copyOf gives a shallow snapshot of another store.
 */
package items;

import java.util.ArrayList;
import java.util.Collection;

public final class ItemList extends ArrayList<Object> implements ItemStore {
    public ItemList() {
    }

    /**
     * Private, so other classes get copies only through copyOf; ArrayList copies the element
     * references in iteration order.
     */
    private ItemList(Collection<?> items) {
        super(items);
    }

    /** A copy, which later changes to items do not reach. */
    public static ItemList copyOf(ItemStore items) {
        return new ItemList(items);
    }
}
