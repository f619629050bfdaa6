/*
 * Four untyped, mutable slots, each starting null.
 */
package holders

class Slots {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var fourth: Any? = null
}
