/*
 * Runs tap detection on a pointer-input scope. It uses a PressHandler built from the scope, this
 * handler's index and both states. The suspension marker is returned while detection is suspended,
 * and Unit once it completes.
 */
package app.ui2;

import handlers.PressHandler;

import pointer.OcrTextRow;

import unit.Unit;

import androidx.compose.runtime.a0_2;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import gestures.TapGestures;

import continuations.Continuation;
import intrinsics.CoroutineSingletons;

public final class GestureHandler implements PointerInputEventHandler {
    public final int index;
    public final a0_2 firstState;
    public final a0_2 secondState;

    public GestureHandler(int index, a0_2 firstState, a0_2 secondState) {
        this.index = index;
        this.firstState = firstState;
        this.secondState = secondState;
    }

    @Override
    public Object invoke(OcrTextRow scope, Continuation continuation) {
        Object result = TapGestures.detect(scope, null, new PressHandler(scope, this.index, this.firstState, this.secondState), continuation, 7);
        // Any non-suspended result from detection is discarded in favor of Unit.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
