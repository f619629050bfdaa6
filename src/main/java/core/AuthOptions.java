/*
 * Both fields are public and mutable; session starts null and secondFactor starts false until they
 * are set.
 */
package core;

// Sign-in options: the current session, if any, and whether a second factor is asked for.
public class AuthOptions {
    public AuthSession session;
    public boolean secondFactor;
}
