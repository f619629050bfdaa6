// Stand-in for the Firestore SDK's component registrar.
package com.google.firebase.firestore;

public final class FirestoreRegistrar {
    // The Firestore component of the app the input names.
    public static Object create(components.RegistrarInput input) {
        return new firestore.Firestore(input.appName());
    }
}
