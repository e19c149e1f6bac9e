package collections

import java.util.SortedSet

/** Base class of the immutable sets. */
abstract class ReadOnlySet<E> : ReadOnlyCollection<E>(), Set<E> {

    /**
     * Cached list view of this set; not serialized, so it is rebuilt lazily after deserialization.
     */
    @Transient
    @JvmField
    var cachedList: ReadOnlyList<E>? = null

    override fun asList(): ReadOnlyList<E> {
        var list = cachedList
        // Unsynchronized lazy init: racing threads may each build a list, which is harmless
        // because any of them is equivalent.
        if (list == null) {
            list = createList()
            cachedList = list
        }
        return list
    }

    final override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        // Two hash based sets with different hash codes can never be equal.
        if (other is ReadOnlySet<*> && this is HashReadOnlySet<*>) {
            // Only when both sides are hash sets is the stored hash code comparable as a cheap
            // early reject.
            if (other is HashReadOnlySet<*> && hashCode() != other.hashCode()) {
                return false
            }
        }
        return SetSupport.setEquals(this, other)
    }

    override fun hashCode(): Int = SetSupport.setHashCode(this)

    open fun createList(): ReadOnlyList<E> {
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        val array = (this as java.util.Collection<*>).toArray(ReadOnlyCollection.EMPTY_ARRAY)
        @Suppress("UNCHECKED_CAST")
        return ReadOnlyList.wrapArray(array, array.size) as ReadOnlyList<E>
    }

    abstract override fun iterator(): ReadOnlyIterator<E>

    companion object {
        /**
         * Returns an appropriate capacity given a specific [count] of elements.
         */
        @JvmStatic
        fun tableSizeFor(count: Int): Int {
            val size = Math.max(count, 2)
            // Above this size, tableSize * 0.7 could never reach size before the shift overflows,
            // so the maximum power of two is used instead.
            if (size < 751619276) {
                // Smallest power of two that keeps the load factor below 0.7.
                var tableSize = Integer.highestOneBit(size - 1) shl 1
                // Example: size 10 gives highestOneBit(9) shl 1 = 16, and 16 * 0.7 = 11.2 is not
                // below 10, so 16 is returned.
                while (tableSize * 0.7 < size) {
                    tableSize = tableSize shl 1
                }
                return tableSize
            }
            if (size >= 1073741824) {
                // 2^30 is the largest power of two an Int table can hold.
                throw IllegalArgumentException("collection too large")
            }
            return 1073741824
        }

        /**
         * @param array an array whose elements will become part of the new immutable set
         * @param count `array[0..count-1]` are the elements to include in the resulting set, `count <= array.length`
         */
        @JvmStatic
        fun fromArray(array: Array<Any?>, count: Int): ReadOnlySet<Any?> {
            if (count == 0) {
                return HashReadOnlySet.EMPTY
            }
            if (count == 1) {
                // Throws NullPointerException on a null element, as the general path does.
                return SingletonReadOnlySet(array[0]!!)
            }
            val tableSize = tableSizeFor(count)
            val table = arrayOfNulls<Any>(tableSize)
            val mask = tableSize - 1
            var hashCode = 0
            var uniqueCount = 0
            for (i in 0 until count) {
                val element = array[i] ?: throw NullPointerException("at index $i")
                val elementHash = element.hashCode()
                var index = SetSupport.smear(elementHash)
                // Linear probing; duplicates are skipped and unique elements are moved to the front.
                while (true) {
                    val slot = index and mask
                    val existing = table[slot]
                    if (existing == null) {
                        // Writing back into the input array is safe because uniqueCount never
                        // exceeds i.
                        array[uniqueCount] = element
                        table[slot] = element
                        // Sum of element hashes matches the Set hashCode contract.
                        hashCode += elementHash
                        uniqueCount++
                        break
                    }
                    if (existing == element) {
                        break
                    }
                    index++
                }
            }
            // Clears the leftover slots so duplicates beyond uniqueCount are not retained.
            array.fill(null, uniqueCount, count)
            if (uniqueCount == 1) {
                return SingletonReadOnlySet(array[0]!!)
            }
            // Many duplicates left the table over twice as large as needed; rebuild from the
            // compacted prefix.
            if (tableSizeFor(uniqueCount) < tableSize / 2) {
                return fromArray(array, uniqueCount)
            }
            val length = array.size
            // Trims the array only when under three quarters is used; e.g. length 8 keeps the
            // array for 6 or more elements.
            val elements = if (uniqueCount < (length shr 1) + (length shr 2)) array.copyOf(uniqueCount) else array
            return HashReadOnlySet(hashCode, mask, uniqueCount, elements, table)
        }

        /**
         * Returns [collection] as an immutable set, reusing it when it already is one.
         */
        @JvmStatic
        fun copyOf(collection: Collection<*>): ReadOnlySet<Any?> {
            // Sorted sets are rebuilt so the result uses hash-based equality rather than their
            // ordering.
            if (collection is ReadOnlySet<*> && collection !is SortedSet<*>) {
                // A partial view may hold a larger backing structure, so it is copied instead of
                // reused.
                if (!collection.isPartialView()) {
                    @Suppress("UNCHECKED_CAST")
                    return collection as ReadOnlySet<Any?>
                }
            }
            val array = collection.toTypedArray<Any?>()
            return fromArray(array, array.size)
        }
    }
}
