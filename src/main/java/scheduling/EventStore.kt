/*
 * A class with no members; its instances carry no state.
 */
package scheduling

class EventStore
