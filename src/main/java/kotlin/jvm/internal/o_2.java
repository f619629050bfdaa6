package kotlin.jvm.internal;

// A mutable boolean (the drop-while flag).
public class o_2 {
    public boolean a;
}
