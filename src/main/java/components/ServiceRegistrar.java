/*
 * Creates an untyped component object from the given RegistrarInput.
 */
package components;

public interface ServiceRegistrar {
    Object create(RegistrarInput input);
}
