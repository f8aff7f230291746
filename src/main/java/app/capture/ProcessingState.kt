package app.capture

/** Progress of a processing pass over pending captures: [processed] of [total], [active] while it runs. */
data class ProcessingState(val total: Int, val processed: Int, val active: Boolean)
