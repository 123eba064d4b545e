/*
 * Walks a long progression from first to last by step the same way as IntRangeIterator, stopping
 * after the value equal to last.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {
    private final long finalElement;
    private boolean hasNext;
    private final long step;
    private long next;

    public LongRangeIterator(long first, long last, long step) {
        this.finalElement = last;
        // Non-empty only when last lies in the step's direction; for example first 10, last 4,
        // step -3 gives 10, 7, 4.
        this.hasNext = step > 0 ? first <= last : first >= last;
        this.step = step;
        this.next = this.hasNext ? first : this.finalElement;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public long nextLong() {
        long value = this.next;
        if (value == this.finalElement) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next += this.step;
        }
        return value;
    }
}
