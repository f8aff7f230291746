/*
 * Two bodies selected by kind, both starting with the same low-bits check on the second argument.
 * Kind 0 builds a padded layout node and emits the title and then the summary inside it, each with
 * its own color and style fields from the s2_2.a value. Any other kind passes the title and
 * summary concatenated into one P4.b call.
 */
package app.settings;

import Y.P4;
import Y.p2;
import Y.s2_2;

import androidx.compose.runtime.j0_2;

public final class SummaryContent implements g6.n_2 {

    public final String title;

    public final String summary;

    public final int kind;

    public SummaryContent(String title, int kind, String summary) {
        this.kind = kind;
        this.title = title;
        this.summary = summary;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        if (this.kind != 0) {
            androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
            if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
                composer.R();
            } else {
                // The strings are joined with no separator: a title "A" and a summary "B" produce
                // "AB".
                P4.b(this.title + this.summary, null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, composer, 0, 0, 262142);
            }
            return S5.A_2.a;
        }
        androidx.compose.runtime.H_2 composer = (androidx.compose.runtime.H_2) obj;
        if ((((Number) obj2).intValue() & 3) == 2 && composer.z()) {
            composer.R();
        } else {
            // Column node holding the title line and the summary line below it
            t0.n_2 modifier = t0.n_2.a;
            // z.c_2.z gets 14 and 16 on the base modifier, and the result reaches the node only
            // through t0.a_2.d below.
            t0.q_2 paddedModifier = z.c_2.z(modifier, 14, 16);
            z.v_2 measurePolicy = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0);
            long compoundKey = composer.T;
            // The compound key from composer.T is reduced with Long.hashCode and later stored on
            // the node under U0.g_2.g.
            int keyHash = Long.hashCode(compoundKey);
            j0_2 localMap = composer.l();
            t0.q_2 materializedModifier = t0.a_2.d(composer, paddedModifier);
            U0.h_2.d.getClass();
            U0.f_2 nodeFactory = U0.g_2.b;
            composer.b0();
            // Depending on composer.S, either k runs with the node factory or l0() runs; one of
            // them always precedes the p_2.G setters.
            if (composer.S) {
                composer.k(nodeFactory);
            } else {
                composer.l0();
            }
            // The setters apply the measure policy, the local map, the key hash and then the
            // materialized modifier, with p_2.C between the last two.
            androidx.compose.runtime.p_2.G(composer, U0.g_2.f, measurePolicy);
            androidx.compose.runtime.p_2.G(composer, U0.g_2.e, localMap);
            androidx.compose.runtime.p_2.G(composer, U0.g_2.g, Integer.valueOf(keyHash));
            androidx.compose.runtime.p_2.C(composer, U0.g_2.h);
            androidx.compose.runtime.p_2.G(composer, U0.g_2.d, materializedModifier);
            P4.b(this.title, null, ((p2) composer.j(s2_2.a)).a.w, 0L, j1.k_2.p, 0L, null, 0L, 0, false, 0, 0, ((p2) composer.j(s2_2.a)).b.j, composer, 1572864, 0, 131002);
            // The summary gets its own z.c_2.C modifier with 4 as its second argument, color field
            // a.z instead of a.w and style b.k instead of b.j. The j1.k_2.p argument is passed for
            // the title only.
            P4.b(this.summary, z.c_2.C(modifier, 0.0f, 4, 0.0f, 0.0f, 13), ((p2) composer.j(s2_2.a)).a.z, 0L, null, 0L, null, 0L, 0, false, 0, 0, ((p2) composer.j(s2_2.a)).b.k, composer, 48, 0, 131064);
            // b0() comes before the node setup and p(true) comes after both P4.b calls, so the two
            // text calls stay between them.
            composer.p(true);
        }
        return S5.A_2.a;
    }
}
