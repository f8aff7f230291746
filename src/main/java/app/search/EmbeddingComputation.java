/*
 * Runs one embedding inference for a list of inputs on a given engine and records the outcome in
 * the manager's lastStatus. It is a two-argument coroutine body: invoke creates a copy bound to
 * the same engine, inputs and manager, then runs invokeSuspend. The result is either a non-empty
 * float array or null. Every path writes lastStatus, and it is cleared only when a usable
 * embedding comes back, so it always describes the latest attempt.
 */
package app.search;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.util.Log;

import com.google.ai.edge.litertlm.EmbeddingEngine;
import com.google.ai.edge.litertlm.EmbeddingOptions;

import java.util.List;

public final class EmbeddingComputation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EmbeddingEngine engine;
    public final List inputs;
    public final EmbeddingModelManager manager;

    public EmbeddingComputation(EmbeddingEngine embeddingEngine, List list,
                                EmbeddingModelManager embeddingModelManager,
                                Continuation continuation) {
        super(2, continuation);
        this.engine = embeddingEngine;
        this.inputs = list;
        this.manager = embeddingModelManager;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new EmbeddingComputation(engine, inputs, manager, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((EmbeddingComputation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        try {
            float[] embedding = this.engine.computeEmbedding(this.inputs, new EmbeddingOptions(Boolean.TRUE)).getEmbedding();
            // A zero-length embedding is treated as no result, so callers never receive an empty
            // array.
            float[] fArr = embedding.length != 0 ? embedding : null;
            if (fArr == null) {
                EmbeddingModelManager embeddingModelManager = this.manager;
                embeddingModelManager.lastStatus = "EmbeddingGemma 2 returned empty embedding";
                return fArr;
            }
            this.manager.lastStatus = null;
            return fArr;
        } catch (Throwable th) {
            EmbeddingModelManager embeddingModelManager2 = this.manager;
            String message = th.getMessage();
            // A missing message falls back to the class's simple name, so lastStatus is never null
            // after a failure.
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            embeddingModelManager2.lastStatus = message;
            Log.w("EmbeddingModelManager", "Embedding inference failed", th);
            return null;
        }
    }
}
