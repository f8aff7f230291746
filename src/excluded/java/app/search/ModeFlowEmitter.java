/*
 * Adapts a downstream flow by wrapping each incoming collector in a ValueMapCollector. The variant
 * of that collector is chosen by mode, and downstream is then collected into the wrapper.
 */
package app.search;

import app.backup.ValueMapCollector;

public final class ModeFlowEmitter implements I7.h_2 {
    public final I7.g0_2 downstream;
    public final int mode;

    public ModeFlowEmitter(I7.g0_2 stateFlow, int i2) {
        this.mode = i2;
        this.downstream = stateFlow;
    }

    @Override
    public final Object d(I7.i flowCollector, W5.c_2 continuation) {
        // Mode 0 selects variant 2, mode 1 selects variant 3, and any other mode selects variant
        // 4. In every branch the caller receives COROUTINE_SUSPENDED, not the value returned by
        // downstream.d.
        switch (mode) {
            case 0:
                ValueMapCollector valueMapCollector = new ValueMapCollector(flowCollector, 2);
                downstream.d(valueMapCollector, continuation);
                return X5.a_2.COROUTINE_SUSPENDED;
            case 1:
                ValueMapCollector valueMapCollector2 = new ValueMapCollector(flowCollector, 3);
                downstream.d(valueMapCollector2, continuation);
                return X5.a_2.COROUTINE_SUSPENDED;
            default:
                ValueMapCollector valueMapCollector3 = new ValueMapCollector(flowCollector, 4);
                downstream.d(valueMapCollector3, continuation);
                return X5.a_2.COROUTINE_SUSPENDED;
        }
    }

}
