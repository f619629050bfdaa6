/*
 * Holds an integer kind and nothing else.
 */
package format

class MonotonicSource(val kind: Int)
