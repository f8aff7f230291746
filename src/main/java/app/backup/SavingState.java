/*
 * Export state for an archive being saved, carrying the backup kind and the bytes copied so far
 * out of the total. Equality, hashing and toString use all three fields.
 */
package app.backup;

import stats.RunningStates;

public final class SavingState implements Cancelable {
    public final BackupTarget kind;
    public final long copiedBytes;
    public final long totalBytes;

    public SavingState(BackupTarget backupTarget, long j, long j2) {
        this.kind = backupTarget;
        this.copiedBytes = j;
        this.totalBytes = j2;
    }

    @Override
    public final boolean isRunning() {
        // Same as the Cancelable default: whether the state is running is decided by
        // RunningStates, not by the byte counts.
        return RunningStates.isRunning(this);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SavingState)) {
            return false;
        }
        SavingState savingState = (SavingState) obj;
        // kind is compared with !=, so two states match only when they hold the same BackupTarget
        // instance.
        if (this.kind != savingState.kind || this.copiedBytes != savingState.copiedBytes || this.totalBytes != savingState.totalBytes) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.kind.hashCode() * 31;
        int i = (hashCode + Long.hashCode(this.copiedBytes)) * 31;
        return Long.hashCode(this.totalBytes) + i;
    }

    public final String toString() {
        return "Saving(kind=" + this.kind + ", copiedBytes=" + this.copiedBytes + ", totalBytes=" + this.totalBytes + ")";
    }
}
