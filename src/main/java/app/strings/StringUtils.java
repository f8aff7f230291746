package app.strings;

import kotlin.text.StringsKt;

/** Obfuscated name of Kotlin's string helpers (kotlin.text.StringsKt) in the decompiled code. */
public final class StringUtils {
    private StringUtils() {}

    public static CharSequence trim(CharSequence text) {
        return StringsKt.trim(text);
    }

    public static boolean isBlank(CharSequence text) {
        return StringsKt.isBlank(text);
    }
}
