package app.backup

/**
 * Where a screen's read of the local store stands: [Idle] before it starts, [LoadingState] while
 * it runs, [Loaded] once it has read, [FailedState] when the read failed.
 */
interface LoadStatus

object Idle : LoadStatus

object LoadingState : LoadStatus

object Loaded : LoadStatus
