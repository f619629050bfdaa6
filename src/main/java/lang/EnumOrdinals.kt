/*
 * Example: valuesOf(3) gives [1, 2, 3] and ordinalOf(1) gives 0; valuesOf(0) gives an empty array.
 */
package lang

// Enum entries as the ints 1..n; an entry's ordinal is one less.
object EnumOrdinals {
    fun valuesOf(n: Int) = IntArray(n) { it + 1 }

    fun ordinalOf(value: Int) = value - 1
}
