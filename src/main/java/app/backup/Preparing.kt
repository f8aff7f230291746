/*
 * A Cancelable state for a backup target being prepared, with optional progress.
 */
package app.backup

/**
 * progress is nullable, so this state can exist before any progress is known.
 */
data class Preparing(
    val kind: BackupTarget,
    val progress: BackupProgress?,
) : Cancelable
