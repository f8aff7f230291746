package app.search;

import android.util.Log;

import com.google.ai.edge.litertlm.EmbeddingEngine;
import com.google.ai.edge.litertlm.EmbeddingOptions;

import java.util.List;

public final class EmbeddingComputation extends Y5.j_2 implements g6.n_2 {
    public final EmbeddingEngine engine;
    public final List inputs;
    public final EmbeddingModelManager manager;

    public EmbeddingComputation(EmbeddingEngine embeddingEngine, List list,
                                EmbeddingModelManager embeddingModelManager,
                                W5.c_2 continuation) {
        super(2, continuation);
        this.engine = embeddingEngine;
        this.inputs = list;
        this.manager = embeddingModelManager;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new EmbeddingComputation(engine, inputs, manager, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance and runs it immediately with the Unit value.
        return ((EmbeddingComputation) create((F7.y_2) obj, (W5.c_2) obj2)).invokeSuspend(S5.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        X5.a_2 coroutineSingletons = X5.a_2.COROUTINE_SUSPENDED;
        w4.h0_2.b(obj);
        try {
            float[] embedding = this.engine.computeEmbedding(this.inputs, new EmbeddingOptions(Boolean.TRUE, null, null, null, 14, null)).getEmbedding();
            // An empty vector counts as no result: it maps to null and records a status message.
            float[] fArr = embedding.length != 0 ? embedding : null;
            if (fArr == null) {
                EmbeddingModelManager embeddingModelManager = this.manager;
                embeddingModelManager.lastStatus = "EmbeddingGemma 2 returned empty embedding";
                return fArr;
            }
            // A successful embedding clears any earlier failure message.
            this.manager.lastStatus = null;
            return fArr;
        } catch (Throwable th) {
            EmbeddingModelManager embeddingModelManager2 = this.manager;
            String message = th.getMessage();
            // A throwable without a message falls back to its class name, so lastStatus is never
            // null after a failure.
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            embeddingModelManager2.lastStatus = message;
            Log.w("EmbeddingModelManager", "Embedding inference failed", th);
            return null;
        }
    }
}
