/*
 * Empty marker type for strategies such as DefaultStrategy; it declares no methods.
 */
package app.backup;

public interface Policy {
}
