/*
 * Thin wrappers: checkState throws IllegalStateException on false, and checkIndex throws
 * IndexOutOfBoundsException unless 0 <= index < size.
 */
package common

object Checks {
    fun checkState(condition: Boolean) = check(condition)

    fun checkIndex(index: Int, size: Int) {
        java.util.Objects.checkIndex(index, size)
    }
}
