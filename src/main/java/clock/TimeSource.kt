/*
 * Holds an integer kind and nothing else; it has no methods.
 */
package clock

class TimeSource(val kind: Int)
