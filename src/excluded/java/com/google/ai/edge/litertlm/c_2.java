/*
 * Single-argument function bound to one Modality. invoke unboxes its Long argument and passes the
 * Modality and that long to ModelInfo.c for mode 0, ModelInfo.e for mode 1, or ModelInfo.b for any
 * other mode.
 */
package com.google.ai.edge.litertlm;

import g6.k_2;

public final class c_2 implements k_2 {

    public final int l;
    public final Modality m;

    public c_2(Modality modality, int i) {
        this.l = i;
        this.m = modality;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.l;
        // A null argument fails with NullPointerException when it is unboxed in the chosen branch.
        Long boxed = (Long) obj;
        switch (i) {
            case 0: {
                long longValue = boxed;
                return ModelInfo.c(this.m, longValue);
            }
            case 1: {
                long longValue = boxed;
                return ModelInfo.e(this.m, longValue);
            }
            default: {
                long longValue = boxed;
                return ModelInfo.b(this.m, longValue);
            }
        }
    }
}
