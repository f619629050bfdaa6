/*
 * Holds the options by reference; the field is final, but the options object stays mutable.
 */
package authflow;

// A second-factor sign-in request.
public final class SecondFactorRequest {
    public final core.AuthOptions options;

    public SecondFactorRequest(core.AuthOptions options) {
        this.options = options;
    }
}
