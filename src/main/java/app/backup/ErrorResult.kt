/*
 * A Cancelable outcome that carries a BackupError in place of a result.
 */
package app.backup

data class ErrorResult(val error: BackupError) : Cancelable {
    /**
     * The text shows only the wrapped error and drops the class name.
     */
    override fun toString(): String = "Error(error=$error)"
}
