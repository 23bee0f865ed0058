/*
 * One-sided clamps: atLeast raises a double to a minimum and atMost lowers an int to a maximum; a
 * NaN value comes back from atLeast unchanged.
 */
package ranges;

public final class Bounds {
    private Bounds() {
    }

    public static double atLeast(double value, double minimum) {
        return value < minimum ? minimum : value;
    }

    public static int atMost(int value, int maximum) {
        return value > maximum ? maximum : value;
    }
}
