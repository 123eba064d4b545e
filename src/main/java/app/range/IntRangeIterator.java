/*
 * Walks an integer progression from first to last by step, ending once the value equal to last has
 * been returned, so last must be the exact final element.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int finalElement;
    private boolean hasNext;
    private final int step;
    private int next;

    public IntRangeIterator(int first, int last, int step) {
        this.finalElement = last;
        boolean notEmpty = true;
        // A step of 0 or less counts as descending, so first below last is empty; first 1, last 7,
        // step 3 yields 1, 4, 7.
        if (step <= 0 ? first < last : first > last) {
            notEmpty = false;
        }
        this.hasNext = notEmpty;
        this.step = step;
        this.next = this.hasNext ? first : this.finalElement;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Reaching last clears hasNext once; a further call throws.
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

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }
}
