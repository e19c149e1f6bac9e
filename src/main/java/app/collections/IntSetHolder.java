/*
 * Wraps a PersistentIntSet together with an offset and an observer function. When the offset is
 * nonzero, the constructor derives one id from the set's contents. It then records that id in the
 * shared PinRegistry.pinnedIds set while holding PinRegistry.lock.
 */
package app.collections;

import functions.Function1;

public final class IntSetHolder {
    public final PersistentIntSet intSet;
    public final int offset;
    public final Function1 observer;

    public IntSetHolder(int offset, PersistentIntSet intSet, Function1 function1, Function1 function12) {
        this.intSet = intSet;
        this.offset = offset;
        if (offset != 0) {
            PersistentIntSet set = this.getSet();
            // Pin the first id of the set, or the offset itself when the set is empty
            int[] overflow = set.overflow;
            if (overflow != null) {
                offset = overflow[0];
            } else {
                int base = set.base;
                long lowBits = set.lowBits;
                if (lowBits != 0L) {
                    offset = com.bumptech.glide.d.c(lowBits) + base;
                } else {
                    long highBits = set.highBits;
                    if (highBits != 0L) {
                        // highBits holds the window that starts 64 above base, so 64 is added to
                        // base before d.c's result.
                        base += 64;
                        offset = com.bumptech.glide.d.c(highBits) + base;
                    }
                }
            }

            // Reassigning offset above changes only the value that gets pinned, because
            // this.offset already holds the constructor argument. The lock keeps concurrent
            // constructors from touching the shared registry at the same time.
            synchronized (PinRegistry.lock) {
                PinRegistry.pinnedIds.add(offset);
            }
        }

        this.observer = function1;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final PersistentIntSet getSet() {
        return this.intSet;
    }
}
