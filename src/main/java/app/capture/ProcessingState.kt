package app.capture

/** DataProcessor's progress through the pending captures, for the home sync banner. */
data class ProcessingState(val total: Int, val processed: Int, val isProcessing: Boolean)
