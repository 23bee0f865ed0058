/*
 * A final class with no fields or methods, so it carries no state.
 */
package analytics;

public final class EventTime {
}
