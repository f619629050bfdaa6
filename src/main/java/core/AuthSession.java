/*
 * An empty session type that SecondFactorSession extends.
 */
package core;

public class AuthSession {
}
