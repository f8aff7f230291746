/*
 * Suspend-style body that copies the value of one a0_2 state into another. create makes a fresh
 * instance over the same two states for each new continuation. invoke runs its invokeSuspend once
 * and returns S5.A_2.a without looking at the result.
 */
package app.settings;

import androidx.compose.runtime.Y0_2;
import androidx.compose.runtime.a0_2;

import app.core.h0_2;

public final class StateSyncCoroutine extends Y5.j_2 implements g6.n_2 {
    public final a0_2 $value$delegate;
    public final a0_2 $this_SyncState;

    public StateSyncCoroutine(a0_2 valueState, a0_2 targetState, W5.c_2 continuation) {
        super(2, continuation);
        this.$value$delegate = valueState;
        this.$this_SyncState = targetState;
    }

    @Override
    public final W5.c_2 create(Object value, W5.c_2 continuation) {
        return new StateSyncCoroutine(this.$value$delegate, this.$this_SyncState, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        StateSyncCoroutine coroutine = (StateSyncCoroutine) create((F7.y_2) scope, (W5.c_2) continuation);
        S5.A_2 unit = S5.A_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        X5.a_2 coroutineSingletons = X5.a_2.COROUTINE_SUSPENDED;
        h0_2.b(result);
        // Copies the current section into the target state once one is set
        Y0_2 source = this.$value$delegate;
        // When the source holds null, the target keeps its old value. There is no suspension
        // point, so one call finishes the work.
        if ((SettingsSection) source.getValue() != null) {
            SettingsSection section = (SettingsSection) source.getValue();
            this.$this_SyncState.setValue(section);
        }
        return S5.A_2.a;
    }
}
