/*
 * Captures five untyped arguments, a changed-bit value and a branch index, and on invoke forwards
 * them to one of five functions: StorageScreenKt.c, s2_2.a, Z.C_2.a, q.d_2.c or z.c_2.c. Each
 * branch casts the stored fields to the parameter types of its target, takes arg1 as the H_2
 * composer and ignores arg2. The final argument is always p_2.I(changedBits | 1). The fields must
 * be built with the types the chosen branch expects, or invoke throws ClassCastException; every
 * branch returns S5.A_2.a.
 */
package app.download.ui;

import Y.N2_2;
import Y.Q3_2;
import Y.e5_2;
import Y.j5;
import Y.o5_2;
import Y.s2_2;
import Y.w0_2;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.p_2;

import app.search.SearchIndexingState;
import app.stats.StorageScreenKt;

import q.k0_2;
import q.n0_2;

public final class ComposableWrapper implements g6.n_2 {

    /**
     * Positional slots whose meaning depends on index: first is a SearchIndexingState in branch 0,
     * a w0_2 in branch 1 and a t0.q_2 in the default branch.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    /**
     * Stored unchanged; invoke sets bit 0 before use, so 4 becomes 5 and 5 stays 5.
     */
    public final int changedBits;
    /**
     * Values 0 to 3 pick their own branch; any other value runs the z.c_2.c branch.
     */
    public final int index;

    public ComposableWrapper(
            final Object first,
            final Object second,
            final Object third,
            final Object fourth,
            final Object fifth,
            final int changedBits,
            final int index
    ) {
        this.index = index;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.changedBits = changedBits;
    }

    @Override
    public Object invoke(Object arg1, Object arg2) {
        switch (index) {
            case 0: {
                final H_2 composer = (H_2) arg1;

                // p_2.I always receives the value with bit 0 set; the raw changedBits is never
                // passed on.
                final int changed = p_2.I(changedBits | 1);
                // fourth and fifth are both g6.a_2 and follow second and third, so the slot order
                // must match the parameter order of StorageScreenKt.c.
                final g6.a_2 onSubmit = (g6.a_2) fourth;
                final g6.a_2 onClear = (g6.a_2) fifth;

                StorageScreenKt.c(
                        (SearchIndexingState) first,
                        (g6.a_2) second,
                        (g6.a_2) third,
                        onSubmit,
                        onClear,
                        composer,
                        changed
                );
                return S5.A_2.a;
            }
            case 1: {
                final H_2 composer = (H_2) arg1;

                final int changed = p_2.I(changedBits | 1);
                final n0.d_2 content = (n0.d_2) fifth;

                s2_2.a(
                        (w0_2) first,
                        (N2_2) second,
                        (Q3_2) third,
                        (o5_2) fourth,
                        content,
                        composer,
                        changed
                );
                return S5.A_2.a;
            }
            case 2: {
                final H_2 composer = (H_2) arg1;

                final int changed = p_2.I(changedBits | 1);
                // Here second is an n0.d_2 that Z.C_2.a takes in its second position, between the
                // e5_2 and the j5.
                final n0.d_2 trailing = (n0.d_2) second;
                final n0.d_2 content = (n0.d_2) fifth;

                Z.C_2.a(
                        (e5_2) first,
                        trailing,
                        (j5) third,
                        (t0.q_2) fourth,
                        content,
                        composer,
                        changed
                );
                return S5.A_2.a;
            }
            case 3: {
                final H_2 composer = (H_2) arg1;

                final int changed = p_2.I(changedBits | 1);

                // third and fourth are passed as plain Object; this is the only branch that
                // forwards fields without casting them.
                q.d_2.c(
                        (n0_2) first,
                        (k0_2) second,
                        third,
                        fourth,
                        (q.z_2) fifth,
                        composer,
                        changed
                );
                return S5.A_2.a;
            }
            default: {
                final H_2 composer = (H_2) arg1;

                final int changed = p_2.I(changedBits | 1);
                // The local hides the field of the same name with its cast form, and only the
                // local is passed on.
                final z.f_2 second = (z.f_2) this.second;
                final n0.d_2 content = (n0.d_2) fifth;

                z.c_2.c(
                        (t0.q_2) first,
                        second,
                        (z.i) third,
                        (z.O_2) fourth,
                        content,
                        composer,
                        changed
                );
                return S5.A_2.a;
            }
        }
    }
}
