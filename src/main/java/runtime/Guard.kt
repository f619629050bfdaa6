/*
 * Throws an IllegalStateException with no message whenever fail is called.
 */
package runtime

object Guard {
    fun fail() {
        throw IllegalStateException()
    }
}
