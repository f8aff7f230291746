/*
 * Carries one suspended embedImage call of its owning EmbeddingModelManager. invokeSuspend stores
 * the resumed value in result, sets the sign bit of labelBits and calls embedImage again, passing
 * null and this object.
 */
package app.search;

public final class ByteEmbedContinuation extends Y5.c_2 {
    public int labelBits;
    public Object result;
    public final EmbeddingModelManager owner;
    public byte[] bytes;
    public EmbeddingModelManager manager;

    public ByteEmbedContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.embedImage(null, this);
    }
}
