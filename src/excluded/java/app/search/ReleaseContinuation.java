/*
 * Carries one suspended closeStaleEngine call of its owning EmbeddingModelManager. invokeSuspend
 * keeps the resumed value in result, sets the sign bit of labelBits and re-enters closeStaleEngine
 * with itself.
 */
package app.search;

public final class ReleaseContinuation extends Y5.c_2 {
    public int labelBits;
    public Object result;
    public final EmbeddingModelManager owner;
    public O7.c_2 flow;
    public EmbeddingModelManager manager;

    public ReleaseContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.closeStaleEngine(this);
    }
}
