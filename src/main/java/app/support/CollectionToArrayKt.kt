/*
 * Copies a collection into either a fresh Any? array or a caller-typed array. Both paths size the
 * result from collection.size but trust the iterator. If it yields more elements, the array grows
 * by about half. If it yields fewer, the result is trimmed, or the caller's array gets a null
 * written after the last element. Empty input yields the shared EMPTY array or the caller's array
 * with slot 0 nulled.
 */
package app.support

import java.util.Arrays

/**
 * Returns an array containing all of the elements of [collection].
 */
public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    return if (size == 0) EMPTY else copyToArrayImpl(collection, size)
}
public val EMPTY: Array<Any?> = arrayOfNulls(0)

private fun copyToArrayImpl(collection: Collection<*>, size: Int): Array<Any?> {
    val iterator = collection.iterator()
    // size can claim elements the iterator does not produce; that case also returns EMPTY.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any>(size)
    var index = 0
    while (true) {
        result[index++] =
            iterator.next()
        // check if there are more elements expected
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by 50%, or to the largest size when that overflows
            var newLen = ((index * 3 + 1) ushr 1)
            // For very large index, index * 3 + 1 overflows and newLen may not exceed index. It is
            // then capped at 2147483645, and at or above that cap an OutOfMemoryError is thrown.
            if (newLen <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newLen = 2147483645
            }
            result = Arrays.copyOf(result, newLen)
        } else if (!iterator.hasNext()) {
            // The iterator ran out before size: trim to the count actually read.
            return Arrays.copyOf(result, index)
        }
    }
}

@Suppress("UNCHECKED_CAST")
public fun <T> toArray(collection: Collection<*>, array: Array<T>?): Array<T> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        return if (array.isNotEmpty()) {
            // Nulling slot 0 tells the caller that no element was copied into its non-empty array.
            java.lang.reflect.Array.set(array, 0, null)
            array
        } else {
            array
        }
    }
    val iterator = collection.iterator() as Iterator<T>
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            java.lang.reflect.Array.set(array, 0, null)
        }
        return array
    }
    // The caller's array is reused when it is large enough; otherwise an array of the same
    // component type and exact size is allocated.
    var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(
        array.javaClass.componentType,
        size
    ) as Array<T>

    var index = 0
    while (true) {
        result[index++] = iterator.next()
        // check if there are more elements expected
        if (index >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by 50%, or to the largest size when that overflows
            var newLen = ((index * 3 + 1) ushr 1)
            if (newLen <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newLen = 2147483645
            }
            result = Arrays.copyOf(result, newLen)
        } else if (!iterator.hasNext()) {
            // With array size 5 and 3 elements, slots 0 to 2 are filled and slot 3 is nulled as
            // the end marker. The caller's array itself is returned.
            if (result === array) {
                java.lang.reflect.Array.set(array, index, null)
                return array
            }
            return Arrays.copyOf(result, index)
        }
    }
}
