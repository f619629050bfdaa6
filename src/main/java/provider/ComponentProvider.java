/*
 * Returns an array of component specs from createComponents.
 */
package provider;

public interface ComponentProvider {
    app.channel.ComponentSpec[] createComponents();
}
