/*
 * Marker interface with no members; implementers share only the type.
 */
package pipeline

interface Stage
