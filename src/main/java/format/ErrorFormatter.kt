/*
 * Joins a prefix and a value's text, with a null value appearing as "null"; JvmStatic lets Java
 * call it as a static method.
 */
package format

object ErrorFormatter {
    @JvmStatic
    fun concat(prefix: String, value: Any?) = prefix + value
}
