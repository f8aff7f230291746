/*
 * Load status for a failed load, printed as Failed(message=…).
 */
package app.backup

data class FailedState(val message: String) : LoadStatus {
    override fun toString(): String = "Failed(message=$message)"
}
