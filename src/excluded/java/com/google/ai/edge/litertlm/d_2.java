/*
 * Single-argument function whose constructor int picks which static method gets the argument.
 * Modes 0 to 11 cast it to Long and call a ModelInfo, ModelInfo.Embedding or ModelInfo.Llm method,
 * mode 12 casts it to m6.d_2 for ReflectionTool.a, 13 casts to C7.h_2 for ToolKt.a, and any other
 * value casts to C7.h_2 for ToolKt.b.
 */
package com.google.ai.edge.litertlm;

import C7.h_2;

import g6.k_2;

public final class d_2 implements k_2 {
    public final int l;

    public d_2(int i) {
        this.l = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument's runtime type must match the cast of the chosen mode, otherwise
        // ClassCastException is thrown.
        switch (this.l) {
            case 0: return ModelInfo.j((Long) obj);
            case 1: return ModelInfo.d((Long) obj);
            case 2: return ModelInfo.i((Long) obj);
            case 3: return ModelInfo.h((Long) obj);
            case 4: return ModelInfo.f((Long) obj);
            case 5: return ModelInfo.l((Long) obj);
            case 6: return ModelInfo.Embedding.s((Long) obj);
            case 7: return ModelInfo.Embedding.u((Long) obj);
            case 8: return ModelInfo.Llm.v((Long) obj);
            case 9: return ModelInfo.Llm.w((Long) obj);
            case 10: return ModelInfo.Llm.s((Long) obj);
            case 11: return ModelInfo.Llm.u((Long) obj);
            case 12: return ReflectionTool.a((m6.d_2) obj);
            case 13: return ToolKt.a((h_2) obj);
            default: return ToolKt.b((h_2) obj);
        }
    }
}
