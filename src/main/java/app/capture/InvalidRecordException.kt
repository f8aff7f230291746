/*
 * Signals a rejected record, carrying its import error type as reason.
 */
package app.capture

class InvalidRecordException(
    val reason: ImportErrorType,
    message: String,
    cause: Exception? = null,
) : IllegalArgumentException(message, cause)
