package androidx.lifecycle;

/**
 * Builder for AES-CMAC parameters (b key size, c tag size, d variant; s()) and for parsed keys
 * (b parameters, c key bytes, d id requirement; r() AES-CMAC, t() HMAC).
 */
public final class b1_2 {
    public Object b, c, d;

    public b1_2(int kind, boolean flag) {
    }

    public void C(int keySize) {
        b = keySize;
    }

    public mac.AesCmacParameters s() {
        return new mac.AesCmacParameters((Integer) b, (Integer) c, (mac.KeyVariant) d);
    }

    public keysets.ParsedKeyset r() {
        return new keysets.ParsedKeyset((mac.AesCmacParameters) b, (secrets.KeyFactory) c, (Integer) d);
    }

    public keysets.ParsedKeyset t() {
        return new keysets.ParsedKeyset((mac.HmacParameters) b, (secrets.KeyFactory) c, (Integer) d);
    }
}
