/*
 * Re-exposes each RangesBase helper through a public class, each method passing its arguments
 * straight through and returning the result unchanged; RangesBase itself is package-private, so
 * this class is the public entry point to them.
 */
package app.range;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class RangesKt extends RangesBase{
    public RangesKt() {
    }

    public static int maxOf(int a, int b) {
        return RangesBase.maxOf(a, b);
    }

    public static int minOf(int a, int b) {
        return RangesBase.minOf(a, b);
    }

    public static long minOf(long a, long b) {
        return RangesBase.minOf(a, b);
    }

    public static int coerceIn(int value, int minimumValue, int maximumValue) {
        return RangesBase.coerceIn(value, minimumValue, maximumValue);
    }

    public static long coerceIn(long value, long minimumValue, long maximumValue) {
        return RangesBase.coerceIn(value, minimumValue, maximumValue);
    }

    public static IntProgression downTo(int from, int to) {
        return RangesBase.downTo(from, to);
    }

    public static IntRange until(int from, int to) {
        return RangesBase.until(from, to);
    }
}
