/*
 * A single accessor; ServiceRegistrar.create receives it as its only input.
 */
package components;

// What a component registrar builds from: the app the component belongs to.
public interface RegistrarInput {
    String appName();
}
