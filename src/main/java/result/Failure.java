/*
 * Immutable holder of one Throwable; null is accepted and stored as is.
 */
package result;

/** A failed outcome that keeps what was thrown. */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
