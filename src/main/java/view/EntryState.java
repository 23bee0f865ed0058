package view;

/** The saved state of one entry. */
public final class EntryState {
}
