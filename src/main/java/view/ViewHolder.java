/*
 * Holds a ViewController inside a nested Host, where it is typed as Object, so readers must cast
 * it back.
 */
package view;

/** A view's holder; host.controller restores the state of its entries. */
public final class ViewHolder {
    public final Host host;

    public ViewHolder(ViewController controller) {
        this.host = new Host(controller);
    }

    public static final class Host {
        public final Object controller;

        Host(Object controller) {
            this.controller = controller;
        }
    }
}
