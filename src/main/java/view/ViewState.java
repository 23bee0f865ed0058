/*
 * Couples a view with its registry of entry states and a dirty flag; invalidate asks the platform
 * to redraw the view.
 */
package view;

import android.view.View;

/** The state behind a view: saved entry states, whether they changed, and the view to redraw. */
public final class ViewState {
    public final ViewRegistry registry = new ViewRegistry();
    public final View view;
    /**
     * Starts false; the test expects it set only when a non-null saved state was stored.
     */
    public boolean dirty;

    public ViewState(View view) {
        this.view = view;
    }

    public void invalidate() {
        view.invalidate();
    }
}
