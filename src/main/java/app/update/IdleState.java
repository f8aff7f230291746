package app.update;

/**
 * Singleton ZhihuMetadata with no data; use INSTANCE rather than new instances.
 */
public final class IdleState implements UpdateState {
    public static final IdleState INSTANCE = new IdleState();
}
