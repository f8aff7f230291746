package t0;

import androidx.compose.ui.Modifier;

/** Obfuscated name of Modifier's companion, the empty modifier: {@code n_2.a}. */
public final class n_2 {
    private n_2() {}

    public static final Modifier.Companion a = Modifier.Companion;
}
