/*
 * Carries one suspended deleteModel call of its owning EmbeddingModelManager, with slots for a
 * manager and two O7.a_2 values. invokeSuspend stores the resumed value, sets labelBits' sign bit
 * and re-enters deleteModel with itself.
 */
package app.search;

public final class ModelStateContinuation extends Y5.c_2 {
    public int labelBits;
    public Object result;
    public final EmbeddingModelManager owner;
    public EmbeddingModelManager manager;
    public O7.a_2 first;
    public O7.a_2 second;

    public ModelStateContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.deleteModel(this);
    }
}
