/*
 * Single shared Policy instance that adds nothing to that type.
 */
package app.backup;

public final class DefaultStrategy implements Policy {
    public static final DefaultStrategy INSTANCE = new DefaultStrategy();
}
