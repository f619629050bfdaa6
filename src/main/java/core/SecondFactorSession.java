/*
 * Adds nothing to AuthSession; it differs only in its type.
 */
package core;

public class SecondFactorSession extends AuthSession {
}
