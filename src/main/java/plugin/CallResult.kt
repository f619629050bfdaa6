/*
 * The three ways a method call can be answered: success, error or not implemented.
 */
package plugin

interface CallResult {
    fun success(result: Any?)

    fun error(code: String, message: String?, details: Any?)

    fun notImplemented()
}
