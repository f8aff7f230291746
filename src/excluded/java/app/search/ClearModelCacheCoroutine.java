/*
 * Shuts down an EmbeddingModelManager's engine and deletes its model files and cache directory, as
 * a two-argument coroutine body. invoke builds a fresh instance through create, which keeps the
 * scope argument, and then runs invokeSuspend. invokeSuspend does all the work in one pass without
 * suspending. The returned Boolean reflects only the cache-directory walk.
 */
package app.search;

import com.google.ai.edge.litertlm.EmbeddingEngine;

import java.io.File;

public final class ClearModelCacheCoroutine extends Y5.j_2 implements g6.n_2 {
    public final EmbeddingModelManager manager;
    public Object scope;

    public ClearModelCacheCoroutine(EmbeddingModelManager embeddingModelManager,
                                    W5.c_2 continuation) {
        super(2, continuation);
        this.manager = embeddingModelManager;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        ClearModelCacheCoroutine clearModelCacheCoroutine = new ClearModelCacheCoroutine(manager, continuation);
        clearModelCacheCoroutine.scope = obj;
        return clearModelCacheCoroutine;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ClearModelCacheCoroutine) create((F7.y_2) obj, (W5.c_2) obj2)).invokeSuspend(S5.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z;
        X5.a_2 coroutineSingletons = X5.a_2.COROUTINE_SUSPENDED;
        w4.h0_2.b(obj);
        F7.y_2 coroutineScope = (F7.y_2) this.scope;
        EmbeddingModelManager embeddingModelManager = this.manager;
        try {
            EmbeddingEngine embeddingEngine = embeddingModelManager.engine;
            if (embeddingEngine != null) {
                embeddingEngine.close();
            }
        } catch (Throwable th) {
            w4.h0_2.a(th);
        }
        // These fields are reset whether or not an engine existed, which leaves the manager in the
        // UNINITIALIZED state.
        EmbeddingModelManager embeddingModelManager2 = this.manager;
        embeddingModelManager2.engine = null;
        embeddingModelManager2.cachedState = null;
        embeddingModelManager2.engineStatus = "UNINITIALIZED";
        embeddingModelManager2.lastError = null;
        embeddingModelManager2.lastStatus = null;
        // The results of these two deletes are ignored, so a missing or undeletable model or
        // partial file does not change the returned value.
        embeddingModelManager2.getModelFile().delete();
        embeddingModelManager2.getPartialFile().delete();
        File file = new File(embeddingModelManager2.context.getCacheDir(), "litert_cache");
        d6.i direction = d6.i.BOTTOM_UP;
        // Walks the cache directory children-first so directories are empty when deleted.
        T5.b_2 it = new d6.g_2(new B7.j_2(file));
        // Starts as true, so an empty cache directory yields true.
        boolean z2 = true;
        while (it.hasNext()) {
            File file2 = (File) it.next();
            // A failed delete still counts as success when the file no longer exists.
            if (!file2.delete()) {
                z = !file2.exists();
            } else {
                z = true;
            }
            // Failures are ANDed in, but the loop keeps going. A single entry that still exists
            // after delete makes the result false, while every remaining entry is still attempted.
            z2 = z && z2;
        }
        return Boolean.valueOf(z2);
    }
}
