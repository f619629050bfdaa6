/*
 * Holds the given options by reference; the field is final, but AuthOptions' own fields stay
 * writable.
 */
package authflow;

// A plain (single-factor) sign-in request.
public final class SignInRequest {
    public final core.AuthOptions options;

    public SignInRequest(core.AuthOptions options) {
        this.options = options;
    }
}
