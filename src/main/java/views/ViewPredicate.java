/*
 * Tests a view; the ChannelHandler in the test matches the view against a list of classes.
 */
package views;

import android.view.View;

public interface ViewPredicate {
    boolean matchesAnyClass(View view);
}
