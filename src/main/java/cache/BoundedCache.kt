/*
 * Carries a capacity value and no other state or behavior.
 */
package cache

class BoundedCache(val capacity: Int)
