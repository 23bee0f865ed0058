/*
 * TokenResultDispatcher answers a pending call through success, passing the token string.
 */
package results;

/** The caller's side of a method call: exactly one of these answers it. */
public interface ResultCallback {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
