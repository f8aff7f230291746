/*
 * Calls a stored three-argument function with a stored label and derived flags. Kind 0 drops the
 * result; any other kind shows it as text through P4.b. Both kinds skip the call and run
 * composer.R() when the low two bits of the changed argument equal 2 and composer.z() is true.
 */
package app.settings;

import Y.P4;

public final class TextSlotContent implements g6.n_2 {
    public final int $$changedFlags;
    public final g6.o_2 $content;
    public final int kind;
    public final Object label;

    public TextSlotContent(g6.o_2 content, Object label, int changedFlags, int kind) {
        this.kind = kind;
        this.$content = content;
        this.label = label;
        this.$$changedFlags = changedFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (this.kind) {
            case 0: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    // The flag argument keeps only bit 3 of the stored flags shifted right by
                    // three: 64 gives 8, while 56 gives 7 & 8 = 0.
                    this.$content.i(this.label, composer, Integer.valueOf((this.$$changedFlags >> 3) & 8));
                }
                return S5.A_2.a;
            }
            default: {
                androidx.compose.runtime.ComposerImpl composer = (androidx.compose.runtime.ComposerImpl) composerArg;
                if ((((Number) changedArg).intValue() & 3) == 2 && composer.z()) {
                    composer.R();
                } else {
                    P4.b((String) this.$content.i(this.label, composer, Integer.valueOf((this.$$changedFlags >> 3) & 8)), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
                }
                return S5.A_2.a;
            }
        }
    }
}
