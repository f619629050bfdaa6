/*
 * Holds a generation number fixed once at construction, with no other state.
 */
package platform

class ConfigEntry(val generation: Int)
