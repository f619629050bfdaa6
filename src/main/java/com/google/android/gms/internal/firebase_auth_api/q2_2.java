package com.google.android.gms.internal.firebase_auth_api;

import android.content.Context;

/** Audio sink builder: context, built flag, capabilities (c), processor chain (d), track factory (e), capabilities receiver (f), offload checker (D). */
public final class q2_2 {
    public Context a;
    public boolean b;
    public Object c, d, e, f, D;
}
