/*
 * A final class with no fields or methods, so it carries no state.
 */
package cues;

public final class CueGroup {
}
