/*
 * Carries one suspended embedQuery call of its owning EmbeddingModelManager, with slots for a
 * manager and a text. On resume it stores the value in result, sets labelBits' sign bit and
 * re-enters embedQuery.
 */
package app.search;

public final class TextEmbedContinuation extends Y5.c_2 {
    public int labelBits;
    public Object result;
    public final EmbeddingModelManager owner;
    public EmbeddingModelManager manager;
    public String text;

    public TextEmbedContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.embedQuery(null, this);
    }
}
