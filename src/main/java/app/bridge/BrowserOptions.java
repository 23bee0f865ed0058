/*
 * Immutable value object holding a single showTitle flag. Equality, hashing and the text form all
 * come from that flag alone, so two instances with the same flag compare equal and hash alike.
 */
package app.bridge;

import hashing.Values;

public final class BrowserOptions {

    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    @Override
    public final boolean equals(Object o) {
        // Requires the exact class, so null and every other type return false before the cast.
        if (o != null && o.getClass().equals(BrowserOptions.class)) {
            if (this == o) return true;
            var that = (BrowserOptions) o;
            return Values.equal(showTitle, that.showTitle);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = BrowserOptions.class.hashCode();
        result = result * 31 + Values.hash(showTitle);
        return result;
    }

    @Override
    public final String toString() {
        return "BrowserOptions(showTitle=" + showTitle + ")";
    }
}
