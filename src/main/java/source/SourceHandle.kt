/*
 * Marker interface with no members.
 */
package source

interface SourceHandle
