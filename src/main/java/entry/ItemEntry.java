package entry;

/** An entry of a session queue. */
public final class ItemEntry {
}
