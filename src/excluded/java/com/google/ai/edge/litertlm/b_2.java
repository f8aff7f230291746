/*
 * Runnable that holds an EmbeddingEngine, a list, EmbeddingOptions and an EmbeddingCallback, and
 * when run passes all four to one of two static EmbeddingEngine methods. The int given last to the
 * constructor picks the method: mode 0 calls EmbeddingEngine.b with the list as it is, and any
 * other mode calls EmbeddingEngine.c with the list cast to ArrayList.
 */
package com.google.ai.edge.litertlm;

import java.util.ArrayList;
import java.util.List;

public final class b_2 implements Runnable {

    /**
     * Chooses the branch in run: 0 selects b, and every other value selects c.
     */
    public final int l;
    public final EmbeddingEngine m;
    public final List p;
    public final EmbeddingOptions n;
    public final EmbeddingCallback o;

    public b_2(EmbeddingEngine embeddingEngine, List list, EmbeddingOptions embeddingOptions, EmbeddingCallback embeddingCallback, int i) {
        this.l = i;
        this.m = embeddingEngine;
        this.p = list;
        this.n = embeddingOptions;
        this.o = embeddingCallback;
    }

    @Override
    public final void run() {
        switch (this.l) {
            case 0: {
                EmbeddingEngine embeddingEngine = this.m;
                List list = this.p;
                EmbeddingOptions embeddingOptions = this.n;
                EmbeddingCallback embeddingCallback = this.o;
                EmbeddingEngine.b(embeddingEngine, list, embeddingOptions, embeddingCallback);
                return;
            }
            default: {
                EmbeddingEngine embeddingEngine = this.m;
                List list = this.p;
                EmbeddingOptions embeddingOptions = this.n;
                EmbeddingCallback embeddingCallback = this.o;
                // Non-zero modes need the list to be an ArrayList, otherwise this cast throws
                // ClassCastException when run, not at construction.
                EmbeddingEngine.c(embeddingEngine, (ArrayList) list, embeddingOptions, embeddingCallback);
                return;
            }
        }
    }
}
