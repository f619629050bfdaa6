/*
 * reject never returns normally: it always throws IllegalArgumentException carrying the message.
 */
package errors;

public final class Errors {
    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }
}
