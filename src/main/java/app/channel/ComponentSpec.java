/*
 * Declares a marker interface with no members; createComponents returns arrays of it.
 */
package app.channel;

public interface ComponentSpec {
}
