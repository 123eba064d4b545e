/*
 * Checks RangesKt's clamping, its min and max helpers and its range builders, as well as the
 * stepping iterators, including the empty, reversed and out-of-order cases.
 */
package app.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

import org.junit.Test;

public class RangesKtTest
{
	@Test
	public void coercesPicksAndBuildsRanges()
	{
		// 15 lies above the upper bound and clamps to 10, while -3 lies below the lower bound and
		// clamps to 0.
		assertEquals(10, RangesKt.coerceIn(15, 0, 10));
		assertEquals(0, RangesKt.coerceIn(-3, 0, 10));
		assertEquals(10L, RangesKt.coerceIn(15L, 0L, 10L));
		assertEquals(3, RangesKt.minOf(3, 9));
		assertEquals(9, RangesKt.maxOf(3, 9));
		assertEquals(-5L, RangesKt.minOf(-5L, 2L));
		// downTo counts down and includes both ends, while until counts up and leaves out its end.
		assertEquals(List.of(5, 4, 3, 2), CollectionsKt.toList(RangesKt.downTo(5, 2)));
		assertEquals(List.of(0, 1, 2), CollectionsKt.toList(RangesKt.until(0, 3)));
		// The end lies below the start, so the range has no elements.
		assertTrue(RangesKt.until(0, Integer.MIN_VALUE).isEmpty());
	}

	@Test
	public void coercingIntoAnEmptyRangeThrows()
	{
		// A lower bound of 5 above an upper bound of 4 is an empty range, which both the int and
		// the long overloads reject.
		assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1, 5, 4));
		assertThrows(IllegalArgumentException.class, () -> RangesKt.coerceIn(1L, 5L, 4L));
	}

	@Test
	public void iteratorsStepToTheLastElementThenStop()
	{
		// From 1 in steps of 3 the iterator gives 1, 4 and 7; 7 is the last element, so nextInt
		// then throws. A start of 5 with an end of 1 and a positive step gives nothing.
		IntRangeIterator ints = new IntRangeIterator(1, 7, 3);
		assertEquals(List.of(1, 4, 7), CollectionsKt.toList(() -> ints));
		assertThrows(NoSuchElementException.class, ints::nextInt);
		assertFalse(new IntRangeIterator(5, 1, 1).hasNext());

		// A negative step counts down, giving 10, 5 and 0; from 1 toward 5 with step -1 the step
		// moves away from the end, so there is no element.
		LongRangeIterator longs = new LongRangeIterator(10, 0, -5);
		assertEquals(List.of(10L, 5L, 0L), CollectionsKt.toList(() -> longs));
		assertFalse(new LongRangeIterator(1, 5, -1).hasNext());
	}
}
