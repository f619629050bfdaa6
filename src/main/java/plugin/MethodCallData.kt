/*
 * Pairs a method name with its untyped arguments, which may be null.
 */
package plugin

class MethodCallData(val method: String, val arguments: Any?)
