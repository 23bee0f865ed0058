/*
 * Anything that exposes an ItemStore through its items accessor.
 */
package items;

public interface ItemCollection {
    ItemStore items();
}
