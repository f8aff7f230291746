package androidx.compose.runtime;

/** Obfuscated name of the Composer companion: [a] is Composer.Empty, the empty slot. */
public final class j_2 {
    private j_2() {}

    public static final Object a = Composer.Companion.getEmpty();
}
