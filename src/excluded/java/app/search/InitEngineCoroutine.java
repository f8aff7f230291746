/*
 * Builds the manager's embedding engine for the chosen mode and records the outcome on the
 * manager, as a two-argument coroutine body run through invoke and create. invokeSuspend makes
 * sure the litert_cache directory exists and asks EmbeddingModelManager.createEngine for a
 * descriptor. On success it copies the descriptor's engine and backend string into the manager,
 * together with the mode. Any Throwable is caught and stored as lastError, so failure is reported
 * as false instead of being thrown.
 */
package app.search;

import android.util.Log;

import com.google.ai.edge.litertlm.EmbeddingEngine;

import java.io.File;

import app.settings2.SyncEvent;

public final class InitEngineCoroutine extends Y5.j_2 implements g6.n_2 {
    public final EmbeddingModelManager manager;
    public final SyncEvent mode;

    public InitEngineCoroutine(EmbeddingModelManager embeddingModelManager, SyncEvent embeddingMode,
                               W5.c_2 continuation) {
        super(2, continuation);
        this.manager = embeddingModelManager;
        this.mode = embeddingMode;
    }

    @Override
    public final W5.c_2 create(Object obj, W5.c_2 continuation) {
        return new InitEngineCoroutine(manager, mode, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((InitEngineCoroutine) create((F7.y_2) obj, (W5.c_2) obj2)).invokeSuspend(S5.A_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        boolean z = false;
        X5.a_2 coroutineSingletons = X5.a_2.COROUTINE_SUSPENDED;
        w4.h0_2.b(obj);
        try {
            File modelFile = this.manager.getModelFile();
            File file = new File(this.manager.context.getCacheDir(), "litert_cache");
            file.mkdirs();
            S5.k_2 engineDescriptor = null;
            // Only ordinals 0 and 1 build anything. Any other mode leaves engineDescriptor2 null,
            // so the method returns false without touching the manager.
            int ordinal = this.mode.ordinal();
            S5.k_2 engineDescriptor2 = null;
            if (ordinal == 0) {
                // Try the accelerated backend first and fall back to the other one.
                engineDescriptor = EmbeddingModelManager.createEngine(this.manager, modelFile, file, true);
                engineDescriptor2 = engineDescriptor == null ? EmbeddingModelManager.createEngine(this.manager, modelFile, file, false) : engineDescriptor;
            } else if (ordinal == 1) {
                engineDescriptor2 = EmbeddingModelManager.createEngine(this.manager, modelFile, file, false);
            }
            // If every createEngine attempt returns null without throwing, this block is skipped.
            // The result is false, and the manager's previous engine, status, mode and lastError
            // are left as they were.
            if (engineDescriptor2 != null) {
                EmbeddingModelManager embeddingModelManager = this.manager;
                // The descriptor's l field is cast to the engine, and its m field to the backend
                // name that the log line below prints.
                embeddingModelManager.engine = (EmbeddingEngine) engineDescriptor2.l;
                embeddingModelManager.engineStatus = (String) engineDescriptor2.m;
                embeddingModelManager.cachedState = this.mode;
                embeddingModelManager.lastError = null;
                Log.i("EmbeddingModelManager", "EmbeddingGemma 2 initialized on backend=" + embeddingModelManager.engineStatus + " (mode=" + this.mode + ")");
                z = true;
            }
        } catch (Throwable th) {
            EmbeddingModelManager embeddingModelManager2 = this.manager;
            String message = th.getMessage();
            // Throwables without a message fall back to the class name; for example, a bare
            // NullPointerException is recorded as NullPointerException.
            if (message == null) {
                message = th.getClass().getSimpleName();
            }
            embeddingModelManager2.lastError = message;
            Log.e("EmbeddingModelManager", "Failed to prepare EmbeddingGemma 2 model", th);
        }
        return Boolean.valueOf(z);
    }
}
