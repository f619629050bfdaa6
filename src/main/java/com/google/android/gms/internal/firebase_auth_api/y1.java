package com.google.android.gms.internal.firebase_auth_api;

// A plain (single-factor) sign-in request.
public final class y1 {
    public final core.AuthOptions options;

    public y1(core.AuthOptions options) {
        this.options = options;
    }
}
