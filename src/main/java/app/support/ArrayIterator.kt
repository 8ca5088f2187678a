/*
 * Read-only iterator that walks an array from index zero and turns an out-of-range read into
 * NoSuchElementException.
 */
package app.support

import app.markers.CollectionMarker
import java.util.NoSuchElementException

internal class ArrayIterator<T>(val array:Array<T>) : MutableIterator<T>, CollectionMarker {

    private var index = 0

    override fun hasNext(): Boolean = index < array.size

    override fun next(): T {
        try {
            return array[index++]
        } catch (e: ArrayIndexOutOfBoundsException) {
            // index++ has already advanced past the end, so it is undone here. index stays at
            // array.size, hasNext stays false and later next calls fail the same way.
            index--
            throw NoSuchElementException(e.message)
        }
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
