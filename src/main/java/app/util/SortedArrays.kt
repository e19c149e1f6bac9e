/*
 * Shared empty arrays and binary searches over the first size entries of sorted int and long
 * arrays.
 */
package app.util

object SortedArrays {
    @JvmField
    val EMPTY_INTS: IntArray = IntArray(0)

    @JvmField
    val EMPTY_OBJECTS: Array<Any?> = arrayOf<Any?>()

    @JvmStatic
    fun binarySearchInts(array: IntArray, size: Int, value: Int): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            // ushr 1 keeps the midpoint right even when lo + hi overflows Int.
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal > value) {
                hi = mid - 1
            } else {
                return mid
            }
        }
        // On a miss this returns the inverted insertion point, which is always negative. For
        // example, 5 in [1,3,7] ends with lo 2 and returns -3, and size 0 returns -1.
        return lo.inv()
    }

    @JvmStatic
    fun binarySearchLongs(array: LongArray, size: Int, value: Long): Int {
        var lo = 0
        var hi = size - 1
        while (lo <= hi) {
            val mid = (lo + hi) ushr 1
            val midVal = array[mid]
            if (midVal < value) {
                lo = mid + 1
            } else if (midVal > value) {
                hi = mid - 1
            } else {
                return mid
            }
        }
        // Same miss encoding as the int search, so callers recover the insertion point with inv().
        return lo.inv()
    }
}
