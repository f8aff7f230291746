package app.search;

public final class IndexRebuildContinuation extends Y5.c_2 {
    public int end;
    public int labelBits;
    public Object result;
    public final EmbeddingModelManager owner;
    public int[] offsets;
    public int start;
    public EmbeddingModelManager manager;
    public String key;
    public String text;

    public IndexRebuildContinuation(EmbeddingModelManager embeddingModelManager, Y5.c_2 continuationImpl) {
        super(continuationImpl);
        this.owner = embeddingModelManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks this frame as resuming, so embedDocument continues from the saved
        // fields.
        this.labelBits |= Integer.MIN_VALUE;
        return this.owner.embedDocument(null, null, this);
    }
}
