/*
 * Nine shared instances each select one branch of invoke through index. Every branch casts arg1 to
 * the H_2 composer and arg2 to a Number of flags. It returns early after composer.R() when the low
 * two bits of the flags equal 2 and composer.z() is true. Otherwise branches 0, 1, 4 and 6 pass a
 * string looked up by r6_2.a to P4.b. Branches 2, 3, 5, 7 and 8 pass the value of N4_2.a() or
 * G4_2.a() to c2_2.b, with a modifier from y0_2.m or none. All paths return S5.A_2.a.
 */
package app.download.ui;

import Y.P4;
import Y.c2_2;
import Y.p2;
import Y.s2_2;

import androidx.compose.runtime.H_2;

import app.core.G4_2;
import app.core.N4_2;
import app.core.r6_2;

import z.y0_2;

public final class AppLanguage implements g6.n_2 {

    /**
     * Each constant passes its own position as index, so ENTRY_n runs case n of invoke; only index
     * is stored, so equal indexes behave identically.
     */
    public static final AppLanguage ENTRY_0 = new AppLanguage(0);
    public static final AppLanguage ENTRY_1 = new AppLanguage(1);
    public static final AppLanguage ENTRY_2 = new AppLanguage(2);
    public static final AppLanguage ENTRY_3 = new AppLanguage(3);
    public static final AppLanguage ENTRY_4 = new AppLanguage(4);
    public static final AppLanguage ENTRY_5 = new AppLanguage(5);
    public static final AppLanguage ENTRY_6 = new AppLanguage(6);
    public static final AppLanguage ENTRY_7 = new AppLanguage(7);
    public static final AppLanguage ENTRY_8 = new AppLanguage(8);

    /**
     * Chooses the switch branch in invoke; values other than 0 to 7, negative ones included, run
     * the default branch that ENTRY_8 also uses.
     */
    public final int index;

    public AppLanguage(final int index) {
        this.index = index;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 0: {
                final H_2 composer = (H_2) arg1;
                // Only the low two bits are tested: flags 6 (binary 110) masks to 2, so the early
                // return runs if composer.z() is also true, while flags 3 masks to 3 and the
                // branch always continues.
                final int flags = ((Number) arg2).intValue();

                // Nothing changed and the composer may skip this group.
                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // The text is looked up through r6_2.a with the composer on every run of this
                // branch rather than stored in the instance.
                final String text = r6_2.a(2131624334, composer);
                // Reads the p2 value from composer.j(s2_2.a), takes its a.s field and combines it
                // with 0.6F in A0.v_2.b; this is the only branch that passes a computed color
                // instead of 0L.
                final long color = A0.v_2.b(0.6F, ((p2) composer.j(s2_2.a)).a.s);

                // Apart from text, color and composer, every argument is null, zero or false; the
                // final 262_138 differs from the 262_142 passed by branches 1, 4 and 6.
                P4.b(
                        text,
                        null,
                        color,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262_138
                );
                return S5.A_2.a;
            }
            case 1: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Branch 2 looks up the same resource id but hands it to c2_2.b as
                // contentDescription instead of to P4.b.
                final String text = r6_2.a(2131624155, composer);

                P4.b(
                        text,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262_142
                );
                return S5.A_2.a;
            }
            case 2: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                final String contentDescription = r6_2.a(2131624155, composer);
                // Modifier from y0_2.m on t0.n_2.a with 16; branches 3, 5 and 7 use 18, and branch
                // 8 passes a null modifier.
                final t0.q_2 modifier = y0_2.m(t0.n_2.a, 16);

                // Passes N4_2.a() with the description; the flags 384 and 8 differ from the 432
                // and 8 of branches 3, 5 and 7, which pass a null description.
                c2_2.b(
                        N4_2.a(),
                        contentDescription,
                        modifier,
                        0L,
                        composer,
                        384,
                        8
                );
                return S5.A_2.a;
            }
            case 3: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Branches 3, 5 and 7 are identical: the same G4_2.a() value, null description,
                // size-18 modifier and flags 432 and 8, so editing one leaves the other two
                // unchanged.
                final t0.q_2 modifier = y0_2.m(t0.n_2.a, 18);

                c2_2.b(
                        G4_2.a(),
                        null,
                        modifier,
                        0L,
                        composer,
                        432,
                        8
                );
                return S5.A_2.a;
            }
            case 4: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Branches 4 and 6 look up the same resource id and call P4.b with identical
                // arguments.
                final String text = r6_2.a(2131624017, composer);

                P4.b(
                        text,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262_142
                );
                return S5.A_2.a;
            }
            case 5: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                final t0.q_2 modifier = y0_2.m(t0.n_2.a, 18);

                c2_2.b(
                        G4_2.a(),
                        null,
                        modifier,
                        0L,
                        composer,
                        432,
                        8
                );
                return S5.A_2.a;
            }
            case 6: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                final String text = r6_2.a(2131624017, composer);

                P4.b(
                        text,
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        0,
                        0,
                        262_142
                );
                return S5.A_2.a;
            }
            case 7: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                final t0.q_2 modifier = y0_2.m(t0.n_2.a, 18);

                c2_2.b(
                        G4_2.a(),
                        null,
                        modifier,
                        0L,
                        composer,
                        432,
                        8
                );
                return S5.A_2.a;
            }
            case 8:
            // Index 8 and every index outside 0 to 7 land here.
            default: {
                final H_2 composer = (H_2) arg1;
                final int flags = ((Number) arg2).intValue();

                if ((flags & 3) == 2 && composer.z()) {
                    composer.R();
                    return S5.A_2.a;
                }

                // Uses a resource id different from the one shared by branches 1 and 2.
                final String contentDescription = r6_2.a(2131623995, composer);
                // With no modifier this branch passes 0 and 12 as the last two values, where the
                // sized branches pass 384 or 432 and then 8.
                final t0.q_2 modifier = null;

                c2_2.b(
                        N4_2.a(),
                        contentDescription,
                        modifier,
                        0L,
                        composer,
                        0,
                        12
                );
                return S5.A_2.a;
            }
        }
    }
}
