/*
 * Single-argument callback whose kind selects one of three updates. Kind 0 forwards a Boolean into
 * includeRawDataFlow unless enabled is set. Kind 1 passes a float to W.b. Any other kind writes
 * entries into a c1.A_2 receiver from a B4_2 state; the meaning of target changes with kind.
 */
package app.settings;

import A0.W;

import I7.g0_2;

import Y.B4_2;
import Y.n4_2;

import app.backup.ExportViewModel;

public final class StateUpdater implements g6.k_2 {

    public final boolean enabled;

    public final int kind;

    public final Object target;

    public StateUpdater(int kind, Object target, boolean enabled) {
        this.kind = kind;
        this.enabled = enabled;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        S5.A_2 unit = S5.A_2.a;
        switch (this.kind) {
            case 0:
                Boolean bool = (Boolean) obj;
                // getClass on a null Boolean throws NullPointerException, so null input fails
                // here.
                bool.getClass();
                if (!this.enabled) {
                    g0_2 flow = ((ExportViewModel) this.target).includeRawDataFlow;
                    flow.getClass();
                    flow.l(null, bool);
                }
                break;
            case 1:
                ((W) obj).b(this.enabled ? 1.0f : ((Number) ((g6.a_2) this.target).invoke()).floatValue());
                break;
            default:
                // Slider semantics: disabled flag, value text rounded to two decimals, progress action
                c1.A_2 receiver = (c1.A_2) obj;
                if (!this.enabled) {
                    m6.v_2[] properties = c1.y_2.a;
                    receiver.b(c1.w_2.j, unit);
                }
                B4_2 sliderState = (B4_2) this.target;
                // The value is scaled by 100, passed through i6.a_2.f, then divided by 100.0f. For
                // example, if f returns 46 for 45.67, the text is "0.46".
                String value = String.valueOf(i6.a_2.f(sliderState.c() * 100) / 100.0f);
                m6.v_2[] properties = c1.y_2.a;
                c1.z_2 key = c1.w_2.b;
                m6.v_2 property = c1.y_2.a[0];
                receiver.b(key, value);
                receiver.b(c1.m_2.i, new c1.a_2(null, new n4_2(sliderState, 0)));
                break;
        }
        return unit;
    }
}
