package app.support

/** Returns an [Iterator] wrapping the specified array. */
fun <T> asIterator(array: Array<T>): Iterator<T> = ArrayIterator(array)
