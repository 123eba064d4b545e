/*
 * Collects static range helpers for comparison, clamping into a closed interval and building
 * Kotlin progressions, which RangesKt passes through.
 */
package app.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

abstract class RangesBase extends ProgressionBase {
    RangesBase() {
    }

    public static int maxOf(int a, int b) {
        return a >= b ? a : b;
    }

    public static int minOf(int a, int b) {
        return a <= b ? a : b;
    }

    public static long minOf(long a, long b) {
        return a <= b ? a : b;
    }

    /**
     * Clamps into the closed interval; for example 15 with bounds 0 and 10 gives 10, while bounds
     * 5 and 3 throw because the interval is empty.
     */
    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
        } else if (value < minimumValue) {
            return minimumValue;
        } else {
            return value > maximumValue ? maximumValue : value;
        }
    }

    public static IntProgression downTo(int from, int to) {
        // Step -1 counts down inclusively, so 5 downTo 2 gives 5, 4, 3, 2.
        return IntProgression.Companion.fromClosedRange(from, to, -1);
    }

    public static IntRange until(int from, int to) {
        // The end is exclusive, so until(0, 3) covers 0 to 2; with to at Integer.MIN_VALUE, to - 1
        // would wrap to MAX_VALUE, so the empty range is returned instead.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange(from, to - 1);
    }
}
