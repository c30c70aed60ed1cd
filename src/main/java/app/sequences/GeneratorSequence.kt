/*
 * Builds a lazy sequence whose first element comes from one function and each later element from
 * applying a second function to the previous one; it ends at the first null. Each iterator has its
 * own state, so iterating again calls the initial function again.
 */
package app.sequences

internal class GeneratorSequence<T : Any>(
    private val getInitialValue: () -> T?,
    private val getNextValue: (T) -> T?,
) : Sequence<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        var nextState: Int = -2 // -2 for initial unknown, -1 for next unknown, 0 for done, 1 for continue
        var nextItem: T? = null

        private fun calcNext() {
            // The `!!` holds because state -1 is only set after a non-null item has been returned.
            nextItem = if (nextState == -2) getInitialValue() else getNextValue(nextItem!!)
            nextState = if (nextItem == null) 0 else 1
        }

        override fun next(): T {
            if (nextState < 0) {
                calcNext()
            }
            if (nextState == 0) {
                throw NoSuchElementException()
            }
            // Reached only with state 1, so nextItem is non-null here.
            val result = nextItem as T
            // Marks the item as consumed; for example, starting at 1 with "x+1 while x<3, else
            // null" gives 1, 2, 3.
            nextState = -1
            return result
        }

        // The next value is computed at most once per element, so repeated calls reuse the stored
        // state.
        override fun hasNext(): Boolean {
            if (nextState < 0) {
                calcNext()
            }
            return nextState == 1
        }
    }
}
