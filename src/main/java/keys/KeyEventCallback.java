/*
 * One-method callback; in the tests a null reply, or one without a handled value, arrives as
 * false.
 */
package keys;

/** The caller's callback, told whether the UI handled a key event. */
public interface KeyEventCallback {
    void onKeyEventHandled(boolean handled);
}
