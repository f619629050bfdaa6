/*
 * Implements ComponentSpec without adding any members.
 */
package media;

public final class DefaultComponent implements app.channel.ComponentSpec {
}
