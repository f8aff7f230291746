package app.search;

import java.util.List;

public final class FlowContinuation extends Y5.c_2 {
    public Object result;
    public Object source;
    public List inputs;
    public O7.c_2 flow;
    public int labelBits;
    public final EmbeddingModelManager owner;

    public FlowContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming, so embedTexts continues from the saved fields
        // instead of using the null argument.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.embedTexts(null, this);
    }
}
