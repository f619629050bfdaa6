/*
 * Wraps a SparseBooleanArray and exposes it as is.
 */
package mediacommon

import android.util.SparseBooleanArray

class FlagSet(val flags: SparseBooleanArray)
