/*
 * Long helpers for clamping into a range and for exact scaling through BigDecimal.
 */
package mathutil;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MathUtil {
    private MathUtil() {
    }

    public static long clamp(long value, long min, long max) {
        // If min exceeds max the result is always min, because max is applied first.
        return Math.max(min, Math.min(value, max));
    }

    /** value * multiplier / divisor without overflow, rounded by the given mode. */
    public static long scale(long value, long multiplier, long divisor, RoundingMode mode) {
        return BigDecimal.valueOf(value).multiply(BigDecimal.valueOf(multiplier))
                .divide(BigDecimal.valueOf(divisor), 0, mode).longValueExact();
    }
}
