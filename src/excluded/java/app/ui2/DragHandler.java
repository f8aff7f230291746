/*
 * Starts a drag-gesture loop on a pointer-input scope. The drag block is built from two callbacks
 * that share this handler's scope, index and state, plus two generic selector callbacks. The
 * method hands back the coroutine suspension marker while the loop is suspended and Unit once it
 * returns.
 */
package app.ui2;

import handlers.DragCallback;

import pointer.OcrTextRow;

import unit.Unit;

import androidx.compose.runtime.a0_2;
import androidx.compose.ui.input.pointer.PointerInputEventHandler;

import gestures.DragDefaults;
import gestures.DragGestureBlock;
import gestures.GestureLoop;

import callbacks.SelectorLambda;
import continuations.Continuation;
import intrinsics.CoroutineSingletons;
import app.lambdas.ComposeLambda;

public final class DragHandler implements PointerInputEventHandler {
    public final int index;
    public final a0_2 state;

    public DragHandler(int index, a0_2 state) {
        this.index = index;
        this.state = state;
    }

    @Override
    public Object invoke(OcrTextRow scope, Continuation continuation) {
        // DragCallback and ComposeLambda get the same scope, index and state, so both act on the
        // same item's state.
        DragCallback dragCallback = new DragCallback(scope, this.index, this.state, 1);
        ComposeLambda composeLambda = new ComposeLambda(scope, this.index, this.state, 4);
        float minDistance = DragDefaults.minDistance;
        // Two separate SelectorLambda instances with the same argument fill the block's remaining
        // callback slots. The last slot is null.
        SelectorLambda firstCallback = new SelectorLambda(7);
        SelectorLambda secondCallback = new SelectorLambda(7);
        Object result = GestureLoop.run(scope, new DragGestureBlock(dragCallback, composeLambda, firstCallback, secondCallback, null), continuation);
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        Unit unit = Unit.INSTANCE;
        // If the loop suspended, the marker must be passed back unchanged so the coroutine can
        // resume later. Any other result is replaced by Unit.
        if (result != suspended) {
            result = unit;
        }
        return result == suspended ? result : unit;
    }
}
