/*
 * A final class with no fields or methods, so it carries no state.
 */
package audiosink;

public final class TaskSource {
}
