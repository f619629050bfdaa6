/*
 * Carries no state; DEFAULT is one shared instance.
 */
package scheduling

class StoreConfig {
    companion object {
        val DEFAULT = StoreConfig()
    }
}
