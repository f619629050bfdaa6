/*
 * Pairs a fixed kind number with a mutable payload that starts as null.
 */
package support

class KindedBox(val kind: Int) {
    var payload: Any? = null
}
