/*
 * Runs one of eight composable bodies chosen by kind, each reading the Object slots first to fifth
 * with casts that depend on the case. Kinds 0, 1, 2, 4 and 7 forward the slots to a named
 * composable, while kinds 3, 5 and 6 build their layout inline and call composer.R() instead when
 * composer.O returns false. The typed constructors fix both kind and the slot each argument lands
 * in, so a constructor and its case must change together; a mismatch shows up as
 * ClassCastException only when invoke runs.
 */
package app.thread.ui;

import A0.Z_2;

import B.G_2;

import F7.y_2;

import S0.S_2;

import S5.A_2;

import T.P_2;

import Y.I0_2;
import Y.I1_2;
import Y.J1_2;
import Y.K0_2;
import Y.P4;
import Y.S0_2;
import Y.X0;
import Y.c0_2;
import Y.f0_2;
import Y.y0_2;

import androidx.compose.runtime.H_2;
import androidx.compose.runtime.P0_2;
import androidx.compose.runtime.a0_2;
import androidx.compose.runtime.j0_2;

import app.settings.ScreenUiKt;

import app.stats.RecordActionsBar;

import com.dalvalor.indexrecord.data.model.UniversalRecord;

import java.util.List;
import java.util.Map;

import markdown.MarkdownRenderer;

import y0.v_2;

import z.t0_2;
import z.u0_2;

/**
 * Several composable lambdas sharing one class; {@code kind} selects the body.
 */
public final class RecordContentLambda implements g6.n_2 {
    /**
     * The typed constructors below do not fill these slots in parameter order, so check the
     * matching case in invoke before reading or writing one.
     */
    public final Object first, second, third, fourth, fifth;
    public final int kind;

    /**
     * Stores the five values in order with the given kind; fourth is typed I0_2, the type cases 5
     * and 6 cast fourth to.
     */
    public RecordContentLambda(Object first, Object second, Object third, I0_2 fourth, Object fifth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    /**
     * Fills first to fifth in argument order and keeps kind as passed, so which case runs depends
     * wholly on that kind.
     */
    public RecordContentLambda(Object first, Object second, Object third, Object fourth, Object fifth, int requestedChangedFlags, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.kind = kind;
    }

    /**
     * Fixes kind at 1 and stores onResultChange in third and options in fourth, matching case 1,
     * which reads fourth as the List and third as the callback.
     */
    public RecordContentLambda(String title, Number resolvedColorHex, List options, g6.o_2 content, g6.k_2 onResultChange, int kind) {
        this.first = title;
        this.second = resolvedColorHex;
        this.fourth = options;
        this.fifth = content;
        this.third = onResultChange;
        this.kind = 1;
    }

    /**
     * Fixes kind at 2, with onClick in second and detail in third, the slots case 2 casts to
     * g6.a_2 and String.
     */
    public RecordContentLambda(String title, String detail, H0.f_2 icon, g6.a_2 onClick, t0.n_2 modifier, int kind) {
        this.first = title;
        this.third = detail;
        this.fourth = icon;
        this.second = onClick;
        this.fifth = modifier;
        this.kind = 2;
    }

    /**
     * Fixes kind at 7, which no numbered case handles, so invoke takes the default branch;
     * viewOffsets goes to fourth and onHeightMeasured to third.
     */
    public RecordContentLambda(List floors, Map viewScrollPositions, Map viewOffsets, g6.k_2 onHeightMeasured, y_2 coroutineScope, int kind) {
        this.first = floors;
        this.second = viewScrollPositions;
        this.fourth = viewOffsets;
        this.third = onHeightMeasured;
        this.fifth = coroutineScope;
        this.kind = 7;
    }

    /**
     * Fixes kind at 3: case 3 wraps expandedState (third) in the click callback, invokes
     * originalContent (fourth), then hands onToggle (second) to expandableContent (fifth).
     */
    public RecordContentLambda(t0.q_2 clickableModifier, a0_2 expandedState, n0.d_2 originalContent, P.d_2 expandableContent, g6.a_2 onToggle) {
        this.first = clickableModifier;
        this.third = expandedState;
        this.fourth = originalContent;
        this.fifth = expandableContent;
        this.second = onToggle;
        this.kind = 3;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object invoke(Object p1, Object p2) {
        switch(kind) {
            case 0: {
                // p2 must be an Integer even though its value is unused: the unboxing below throws
                // ClassCastException otherwise, or NullPointerException when p2 is null.
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                // The last argument is always p_2.I(1), independent of p2, so the callee gets the
                // same int on every call.
                RecordActionsBar.TopBarActionsImpl((UniversalRecord)(first),
                        (g6.a_2)(second),
                        (g6.k_2) third,
                        (G_2) fourth,
                        (G_2) fifth,
                        composer,
                        androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
            case 1: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                // Argument order differs from slot order: fourth (the options List) comes before
                // third (the callback), and t0.n_2.a is passed as the modifier.
                ScreenUiKt.ExposedDropdownMenuBoxImpl(
                        (String) first,
                        (Number) second,
                        (List) fourth,
                        (g6.o_2) fifth,
                        (g6.k_2) third,
                        t0.n_2.a,
                        composer,
                        androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
            case 2: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                ScreenUiKt.Setting(
                        (String) first,
                        (String) third,
                        (H0.f_2) fourth,
                        (g6.a_2)(second),
                        (t0.n_2) fifth,
                        composer,
                        androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
            case 3: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                // composer.O receives bit 0 of p2 and whether the low two bits differ from 0b10;
                // for p2 = 2 that is 0 and false, for p2 = 3 it is 1 and true. When O returns
                // false, composer.R() runs instead of the body.
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    Object remembered = composer.L();
                    // The callback is built only while the stored value is still the j_2.a marker
                    // and is reused afterwards without comparing expandedState, so putting a
                    // different a0_2 in third does not rebuild it.
                    if (remembered == androidx.compose.runtime.j_2.a) {
                        remembered = new B5.y_2(9, (a0_2)(third));
                        composer.i0(remembered);
                    }
                    g6.k_2 onClick = (g6.k_2)(remembered);
                    t0.q_2 clickableMod = (t0.q_2)(first);
                    // The remembered handler is combined with the modifier from first; the result
                    // is what t0.a_2.d turns into composedMod below.
                    t0.q_2 mod = S0.y_2.m(clickableMod, onClick);
                    S_2 rowMeasure = z.p_2.d(t0.b_2.l, true);
                    // Long.hashCode folds the 64-bit value to an int as high half XOR low half;
                    // for example 0x100000002 gives 1 ^ 2 = 3.
                    int compositeKey = Long.hashCode(composer.T);
                    j0_2 locals = composer.l();
                    t0.q_2 composedMod = t0.a_2.d(composer, mod);
                    U0.h_2.d.getClass();
                    U0.f_2 constructor = U0.g_2.b;
                    // From here on the order is fixed: b0, then k(constructor) when composer.S is
                    // true or l0() otherwise, then the p_2.G and p_2.C calls with measure value,
                    // locals, key and modifier, then the children, then composer.p(true).
                    composer.b0();
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.f, rowMeasure);
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.e, locals);
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.g, compositeKey);
                    androidx.compose.runtime.p_2.C(composer, U0.g_2.h);
                    androidx.compose.runtime.p_2.G(composer, U0.g_2.d, composedMod);
                    n0.d_2 content = (n0.d_2)(fourth);
                    Integer zero = 0;
                    // Children run in this order: the original content with 0 as its int argument,
                    // then the expandable part, which receives onToggle and the constant 6.
                    content.invoke(composer, zero);
                    g6.a_2 action = (g6.a_2)(second);
                    P.d_2 expansion = (P.d_2)(fifth);
                    expansion.b(action, composer, 6);
                    composer.p(true);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            case 4: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                y0_2.e((t0.q_2)(first),
                        (Z_2)(second),
                        (c0_2)(third),
                        (f0_2)(fourth),
                        (n0.d_2)(fifth),
                        composer,
                        androidx.compose.runtime.p_2.I(24583));
                return A_2.a;
            }
            case 5: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    J1_2 state = (J1_2)(first);
                    // All inputs are read from the state object on each pass: the id from b(),
                    // compactSize from the e field of the value held in state.e, the position from
                    // a().
                    Long id = state.b();
                    Z.y_2 sizing = (Z.y_2)(((P0_2)(state.e)).getValue());
                    long compactSize = sizing.e;
                    int displayPosition = state.a();
                    boolean changed = composer.f(state);
                    Object existingCallback = composer.L();
                    androidx.compose.runtime.c_2 empty = androidx.compose.runtime.j_2.a;
                    // Rebuilt when composer.f(state) is true or nothing is stored yet; the edit
                    // handler block below makes its own f(state) check and L() read, and the two
                    // blocks stay in this order.
                    if (changed || existingCallback == empty) {
                        // The second X0 argument, 1 here and 2 for the edit handler, is the only
                        // difference between the two callbacks.
                        existingCallback = new X0(state, 1);
                        composer.i0(existingCallback);
                    }
                    g6.k_2 clickHandler = (g6.k_2) existingCallback;
                    boolean changed2 = composer.f(state);
                    existingCallback = composer.L();
                    if (changed2 || existingCallback == empty) {
                        existingCallback = new X0(state, 2);
                        composer.i0(existingCallback);
                    }
                    g6.k_2 editHandler = (g6.k_2) existingCallback;
                    P0_2 floorSlotState = (P0_2)(state.d);
                    K0_2 badge = (K0_2)(floorSlotState.getValue());
                    Z.v_2 textStyle = (Z.v_2)(second);
                    S0_2 slot = (S0_2)(third);
                    I0_2 colors = (I0_2)(fourth);
                    v_2 baseMod = (v_2)(fifth);
                    // The field state.a is passed in addition to the result of state.a() read
                    // above.
                    I1_2.k(id, compactSize, displayPosition, clickHandler, editHandler, textStyle, state.a, slot, badge, colors, baseMod, composer, 0);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            case 6: {
                H_2 composer = (H_2) p1;
                int flags = ((Integer)(p2)).intValue();
                if (composer.O(flags & 1, (flags & 3) != 2)) {
                    t0.n_2 mods = t0.n_2.a;
                    float weight = 1.0f;
                    t0.q_2 fillMod = z.y0_2.d(mods, weight);
                    z.v_2 boxMeasure = z.u_2.a(z.j_2.c, t0.b_2.x, composer, 0);
                    int compositeKey = Long.hashCode(composer.T);
                    j0_2 locals = composer.l();
                    t0.q_2 composedMod = t0.a_2.d(composer, fillMod);
                    U0.h_2.d.getClass();
                    U0.f_2 constructor = U0.g_2.b;
                    composer.b0();
                    // Setters are held in locals because each is used twice, once for the outer
                    // box and once for the inner column.
                    U0.e_2 setMeasurePolicy = U0.g_2.f;
                    U0.e_2 setDensity = U0.g_2.e;
                    U0.e_2 updateModifier = U0.g_2.g;
                    U0.d_2 initApplier = U0.g_2.h;
                    U0.e_2 setModifier = U0.g_2.d;
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, boxMeasure);
                    androidx.compose.runtime.p_2.G(composer, setDensity, locals);
                    androidx.compose.runtime.p_2.G(composer, updateModifier, compositeKey);
                    androidx.compose.runtime.p_2.C(composer, initApplier);
                    androidx.compose.runtime.p_2.G(composer, setModifier, composedMod);
                    n0.d_2 header = (n0.d_2)(first);
                    n0.d_2 footer = (n0.d_2)(second);
                    z.f_2 arrangement;
                    // Arrangement depends on which slots are set: header and footer give z.j_2.g,
                    // header only gives z.j_2.a, and footer only or neither give z.j_2.b.
                    if (header != null && footer != null) {
                        arrangement = z.j_2.g;
                    } else if (header != null) {
                        arrangement = z.j_2.a;
                    } else {
                        arrangement = z.j_2.b;
                    }
                    t0.q_2 columnFillMod = z.y0_2.d(mods, weight);
                    u0_2 columnMeasure = t0_2.a(arrangement, t0.b_2.v, composer, 48);
                    int columnHash = Long.hashCode(composer.T);
                    j0_2 columnLocals = composer.l();
                    t0.q_2 columnComposedMod = t0.a_2.d(composer, columnFillMod);
                    composer.b0();
                    if (composer.S) {
                        composer.k(constructor);
                    } else {
                        composer.l0();
                    }
                    androidx.compose.runtime.p_2.G(composer, setMeasurePolicy, columnMeasure);
                    androidx.compose.runtime.p_2.G(composer, setDensity, columnLocals);
                    // For the column, the key and the C step go through one B.r_2.u call instead
                    // of the separate p_2.G and p_2.C calls used for the outer box.
                    B.r_2.u(columnHash, composer, updateModifier, composer, initApplier);
                    androidx.compose.runtime.p_2.G(composer, setModifier, columnComposedMod);
                    if (header != null) {
                        // Each header branch opens a group with its own key and ends it at once
                        // with composer.p(false), so the header and no-header paths keep distinct
                        // groups.
                        composer.X(1552443252);
                        // The header is wrapped in a P_2 built with 6 through n0.i.d, and P4.a
                        // receives that wrapper with the style held in fifth.
                        n0.d_2 headerWrapper = n0.i.d(-818278020, new P_2(header, 6), composer);
                        app.indexrecord.dispatch.S_2 headerStyle = (app.indexrecord.dispatch.S_2)(fifth);
                        P4.a(headerStyle, headerWrapper, composer, 48);
                        composer.p(false);
                    } else {
                        composer.X(1552633530);
                        composer.p(false);
                    }
                    if (footer != null) {
                        // Neither footer branch ends its own group; the single composer.p(false)
                        // after the if/else serves whichever one was opened.
                        composer.X(-504103120);
                        int zero = 0;
                        footer.invoke(composer, zero);
                    } else {
                        composer.X(1552672465);
                    }
                    composer.p(false);
                    // Matches the column's b0; the composer.p(true) at the end of the branch
                    // matches the outer box's.
                    composer.p(true);
                    n0.d_2 dialog = (n0.d_2)(third);
                    // third is read only for this null test; when it or either of header and
                    // footer is set, y0_2.g is called with the x color from the I0_2 in fourth.
                    if (dialog != null || header != null || footer != null) {
                        composer.X(555152128);
                        I0_2 selectionColors = (I0_2)(fourth);
                        y0_2.g(null, 0.0f, selectionColors.x, composer, 0, 3);
                        composer.p(false);
                    } else {
                        composer.X(555234774);
                        composer.p(false);
                    }
                    composer.p(true);
                } else {
                    composer.R();
                }
                return A_2.a;
            }
            default: {
                H_2 composer = (H_2) p1;
                ((Integer)(p2)).intValue();
                // Reached for kind 7 and any value outside 0 to 6; viewOffsets (fourth) is passed
                // before onHeightMeasured (third).
                MarkdownRenderer.MarkdownContent(
                        (List) first,
                        (Map) second,
                        (Map) fourth,
                        (g6.k_2) third,
                        (y_2) fifth,
                        composer,
                        androidx.compose.runtime.p_2.I(1));
                return A_2.a;
            }
        }
    }
}
