/*
 * Copies a collection's elements into an array. toArray fills a new array, and copyToArray fills
 * the caller's array if it is large enough, or else a new array with the same component type. Both
 * treat the reported size as a hint: they grow by about half if the iterator yields more and trim
 * to the count read if it yields fewer.
 */
package collections

import java.util.Arrays

/**
 * Shared zero-length result that toArray returns for every empty input.
 */
@JvmField
val EMPTY_ARRAY: Array<Any?> = Array(0) { null }

public fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any?>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection grew while iterating: enlarge by about half
            var newSize = (i * 3 + 1) ushr 1
            // The unsigned shift absorbs one overflow; above about 1.43 billion, e.g. i =
            // 1_500_000_000, newSize wraps to 102_516_352 and growth caps instead.
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Fewer elements than reported, e.g. size 5 but 3 yielded, gives a length-3 copy.
            return Arrays.copyOf(result, i)
        }
    }
}

public fun copyToArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // A null at index 0 marks that nothing was copied.
        if (array.size > 0) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.size > 0) array[0] = null
        return array
    }
    @Suppress("UNCHECKED_CAST")
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        // Reflection keeps the caller's runtime element type for the larger array.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // The collection grew while iterating: enlarge by about half
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                newSize = 2147483645
                if (i >= 2147483645) throw OutOfMemoryError()
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            if (result === array) {
                // Mark the end of the copied elements in the caller's array
                array[i] = null
                return array
            }
            return Arrays.copyOf(result, i)
        }
    }
}
