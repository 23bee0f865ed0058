/*
 * Pairs a ViewState with the key of the entry last restored, which the test checks after each
 * restore.
 */
package view;

public final class ViewController {
    public final ViewState state;
    public String currentKey;

    public ViewController(ViewState state) {
        this.state = state;
    }
}
