/*
 * Immutable set of ints stored in two 64-bit windows plus an overflow array. lowBits holds ids
 * from base to base + 63, highBits holds ids from base + 64 to base + 127, and overflow holds ids
 * below base. add never mutates: it returns this when nothing changes and a new instance
 * otherwise. When an id lands 128 or more above base, add slides the windows up first. iterator
 * hands element production to a coroutine held by a SortKeySelector, and toString walks that
 * iterator.
 */
package app.collections;

import markers.MappedMarker;
import sequences.SortKeySelector;
import util.ArrayUtils;
import util.CollectionMapUtils;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class PersistentIntSet implements Iterable, MappedMarker {
    /**
     * Shared empty instance: both windows are zero, base is 0 and there is no overflow array.
     */
    public static final PersistentIntSet EMPTY = new PersistentIntSet(0L, 0L, 0, null);
    public final long highBits;
    public final long lowBits;
    public final int base;
    /**
     * Ids below base; null until the first such id is stored, and shared between instances that
     * add to the windows only.
     */
    public final int[] overflow;

    public PersistentIntSet(long high, long low, int base, int[] overflow) {
        this.highBits = high;
        this.lowBits = low;
        this.base = base;
        this.overflow = overflow;
    }

    public final boolean contains(int id) {
        // The offset picks the store: 0 to 63 is the low window, 64 to 127 the high window, and a
        // negative offset means overflow.
        int offset = id - this.base;
        if (offset >= 0 && offset < 64) {
            return (1L << offset & this.lowBits) != 0L;
        }
        if (offset >= 64 && offset < 128) {
            return (1L << offset - 64 & this.highBits) != 0L;
        }
        // Offsets from 0 to 127 were handled above, so a positive offset here is 128 or more,
        // which this instance cannot hold.
        if (offset > 0) {
            return false;
        }
        int[] overflow = this.overflow;
        // Only ids below base reach this check. A null overflow means no such id was added, and a
        // non-negative d.i result counts as found.
        return overflow != null && com.bumptech.glide.d.i(overflow, id) >= 0;
    }

    public final PersistentIntSet add(int id) {
        int base = this.base;
        int offset = id - base;
        long lowBits = this.lowBits;
        if (offset >= 0 && offset < 64) {
            long mask = 1L << offset;
            // If the bit is already set the set is unchanged, and control falls through to return
            // this.
            if ((lowBits & mask) == 0L) {
                int[] overflow = this.overflow;
                return new PersistentIntSet(this.highBits, lowBits | mask, base, overflow);
            }
        } else {
            long highBits = this.highBits;
            if (offset >= 64 && offset < 128) {
                long mask = 1L << offset - 64;
                if ((highBits & mask) == 0L) {
                    return new PersistentIntSet(mask | highBits, lowBits, base, this.overflow);
                }
            } else {
                int[] overflow = this.overflow;
                if (offset >= 128) {
                    if (!this.contains(id)) {
                        // Shift the bit windows up, moving the dropped low ids into the overflow array
                        int newBase = (id + 1) / 64 * 64;
                        int currentBase = this.base;
                        // Created lazily and seeded with the existing overflow ids first, because
                        // every flushed id is at or above the old base and so comes after them.
                        ArrayList list = null;
                        while (true) {
                            if (currentBase < newBase) {
                                if (lowBits != 0L) {
                                    if (list == null) {
                                        list = new ArrayList<>();
                                        if (overflow != null) {
                                            for (int value : overflow) {
                                                list.add(Integer.valueOf(value));
                                            }
                                        }
                                    }
                                    // Flushed ids are appended in ascending bit order, each offset
                                    // by the window's current base.
                                    for (int bit = 0; bit < 64; bit++) {
                                        if ((1L << bit & lowBits) != 0L) {
                                            list.add(Integer.valueOf(bit + currentBase));
                                        }
                                    }
                                }
                                // Once the high window becomes the low one, highBits is zero, so
                                // the loop body runs at most twice.
                                if (highBits != 0L) {
                                    currentBase += 64;
                                    lowBits = highBits;
                                    highBits = 0L;
                                    continue;
                                }
                                lowBits = 0L;
                            } else {
                                newBase = currentBase;
                            }
                            // If neither window held an id, the list stays null and the old
                            // overflow array is reused. The recursive add then places id in the
                            // shifted windows.
                            return new PersistentIntSet(highBits, lowBits, newBase, list != null ? ListUtils.toIntArray(list) : overflow).add(id);
                        }
                    }
                } else {
                    // A negative offset sends the id to the overflow array, which is created with
                    // this single element on first use.
                    if (overflow == null) {
                        return new PersistentIntSet(highBits, lowBits, base, new int[]{id});
                    }
                    int index = com.bumptech.glide.d.i(overflow, id);
                    // A negative d.i result is read as an insertion point: -3 becomes -2 and then
                    // insertAt 2. A non-negative result means the id is already stored, so the
                    // method returns this.
                    if (index < 0) {
                        index++;
                        int insertAt = -index;
                        int length = overflow.length;
                        // A new array one element longer is built so that the old array, which
                        // other instances may share, is never written to.
                        int[] expanded = new int[length + 1];
                        ArrayUtils.copyRange(0, 0, insertAt, overflow, expanded);
                        ArrayUtils.copyRange(insertAt + 1, insertAt, length, overflow, expanded);
                        expanded[insertAt] = id;
                        int currentBase = this.base;
                        return new PersistentIntSet(this.highBits, this.lowBits, currentBase, expanded);
                    }
                }
            }
        }
        // An id that is already present returns the same instance, so an unchanged set keeps its
        // identity.
        return this;
    }

    @Override
    public final Iterator iterator() {
        IntSetIteratorCoroutine coroutine = new IntSetIteratorCoroutine(this, null);
        SortKeySelector selector = new SortKeySelector();
        // The coroutine receives this set, and the selector serves as both receiver and
        // completion. createCoroutineUnintercepted only creates the coroutine without starting it,
        // and nextStep keeps it for the iterator.
        selector.nextStep = IntrinsicsKt.createCoroutineUnintercepted(coroutine, selector, selector);
        return selector;
    }

    @Override
    public final String toString() {
        // Output is Object's identity string followed by the ids in iterator order, joined by ", "
        // inside brackets. A set that iterates 3 then 70 ends in " [3, 70]", and an empty set ends
        // in " []".
        StringBuilder builder = new StringBuilder().append(super.toString()).append(" [");
        ArrayList list = new ArrayList<>(CollectionMapUtils.sizeOrDefault(this, 10));
        Iterator iterator = this.iterator();
        while (iterator.hasNext()) {
            list.add(String.valueOf(((Number) iterator.next()).intValue()));
        }

        StringBuilder joined = new StringBuilder();
        joined.append((CharSequence) "");
        int size = list.size();
        int count = 0;
        for (int index = 0; index < size; index++) {
            Object element = list.get(index);
            // Every element is a String built by the loop above, so the CharSequence branch is the
            // one taken.
            boolean isText = true;
            if (++count > 1) {
                joined.append((CharSequence) ", ");
            }
            if (element != null) {
                isText = element instanceof CharSequence;
            }
            if (isText) {
                joined.append((CharSequence) element);
            } else if (element instanceof Character) {
                joined.append(((Character) element).charValue());
            } else {
                joined.append((CharSequence) String.valueOf(element));
            }
        }
        joined.append((CharSequence) "");
        return builder.append(joined.toString()).append(']').toString();
    }
}
