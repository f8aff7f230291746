/*
 * Runs one of twenty-eight small actions on a single state holder; the selector fixed at
 * construction decides which, so one class serves many zero-argument callbacks. Most cases write a
 * constant (true, false, null or an empty list) through setValue. Other cases read the value back
 * and return it, toggle a Boolean, increment an Integer, run a stored ClickAction, or pass the
 * holder to FilterDialogKt. Cases that write return Unit.INSTANCE, and cases that read return the
 * value itself.
 */
package app.settings;

import androidx.compose.runtime.Y0_2;
import androidx.compose.runtime.a0_2;

import java.util.List;

import app.stats.FilterDialogKt;

import logging.Logger;

import errors.ExhaustiveError;

import selection.Selection;

import androidx.compose.foundation.lazy.layout.E_2;

import collections.EmptyList;

import base.Unit;

import functions.ClickAction;

public final class StateSetterAction implements ClickAction {
    public final int selector;
    /**
     * The caller supplies this holder. Each invoke reads or writes it at call time, so the result
     * reflects the value current at that moment, not the value at construction.
     */
    public final a0_2 state;

    public StateSetterAction(int i, a0_2 mutableState) {
        this.selector = i;
        this.state = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.selector) {
            case 0:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 1:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 2:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 3:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 4:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 5:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 6:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 7:
                Y0_2 state = this.state;
                // Returns null instead of throwing when the holder is null; otherwise the stored
                // value is cast to List without a check.
                return state != null ? (List) state.getValue() : null;
            case 8:
                Boolean value = (Boolean) this.state.getValue();
                // Unboxing throws NullPointerException when the stored value is null, so this case
                // never returns a null Boolean.
                value.booleanValue();
                return value;
            case 9:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 10:
                this.state.setValue(null);
                return Unit.INSTANCE;
            case 11:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 12:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 13:
                Object value2 = this.state.getValue();
                if (value2 != null) {
                    return (Selection) value2;
                }
                // A null value is logged and then fails with ExhaustiveError(0). Selectors 14 and
                // 15 repeat this check, while selector 17 returns the value even when it is null.
                Logger.log("Required value was null.");
                throw new ExhaustiveError(0);
            case 14:
                Object value3 = this.state.getValue();
                if (value3 != null) {
                    return (Selection) value3;
                }
                Logger.log("Required value was null.");
                throw new ExhaustiveError(0);
            case 15:
                Object value4 = this.state.getValue();
                if (value4 != null) {
                    return (Selection) value4;
                }
                Logger.log("Required value was null.");
                throw new ExhaustiveError(0);
            case 16:
                a0_2 mutableState = this.state;
                // Toggle: a stored true becomes false, and false becomes true. A null value throws
                // on unboxing. The default case does the same toggle.
                mutableState.setValue(Boolean.valueOf(!((Boolean) mutableState.getValue()).booleanValue()));
                return Unit.INSTANCE;
            case 17:
                return (Selection) this.state.getValue();
            case 18:
                // Reads a ClickAction from the holder, runs it on every call, and returns its
                // result cast to E_2.
                return (E_2) ((ClickAction) this.state.getValue()).invoke();
            case 19:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 20:
                a0_2 mutableState2 = this.state;
                // Increment: a stored 3 becomes 4. At Integer.MAX_VALUE the int addition wraps to
                // Integer.MIN_VALUE.
                mutableState2.setValue(Integer.valueOf(((Number) mutableState2.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            case 21:
                this.state.setValue(false);
                return Unit.INSTANCE;
            case 22:
                // Hides the dialog through FilterDialogKt.setDialogVisible instead of calling
                // setValue directly; selector 23 does the same.
                FilterDialogKt.setDialogVisible(this.state, false);
                return Unit.INSTANCE;
            case 23:
                FilterDialogKt.setDialogVisible(this.state, false);
                return Unit.INSTANCE;
            case 24:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 25:
                this.state.setValue(true);
                return Unit.INSTANCE;
            case 26:
                // Stores the shared EmptyList.INSTANCE rather than null, so a later read yields an
                // empty list.
                this.state.setValue(EmptyList.INSTANCE);
                return Unit.INSTANCE;
            default:
                // Reached by selector 27 and by any selector without its own case.
                a0_2 mutableState3 = this.state;
                mutableState3.setValue(Boolean.valueOf(!((Boolean) mutableState3.getValue()).booleanValue()));
                return Unit.INSTANCE;
        }
    }
}
