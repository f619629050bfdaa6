/*
 * parseBrightness gives the codes 1 and 2 that DispatchHandler.applyIconBrightness reads.
 */
package mapping

object ChannelValues {
    fun parseBrightness(name: String) = when (name) {
        "Brightness.light" -> 1
        "Brightness.dark" -> 2
        else -> throw NoSuchFieldException("No such Brightness: $name")
    }

    /**
     * Writes two ints; if both keys are equal, b overwrites a.
     */
    fun putPair(a: Int, map: HashMap<String, Any?>, keyA: String, b: Int, keyB: String) {
        map[keyA] = a
        map[keyB] = b
    }
}
