/*
 * A marker interface with no members.
 */
package logging

interface Logger
