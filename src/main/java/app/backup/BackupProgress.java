/*
 * Value pair of processed and total counts, with equality, hashing and a readable toString built
 * from both fields.
 */
package app.backup;

public final class BackupProgress {
    public final int processed;
    public final int total;

    public BackupProgress(int i, int i2) {
        this.processed = i;
        this.total = i2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupProgress)) {
            return false;
        }
        BackupProgress backupProgress = (BackupProgress) obj;
        if (this.processed != backupProgress.processed || this.total != backupProgress.total) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash is 31 times processed plus total; for processed 2 and total 5 that is 2*31 + 5
        // = 67.
        return Integer.hashCode(this.total) + (Integer.hashCode(this.processed) * 31);
    }

    public final String toString() {
        return new StringBuilder("BackupProgress(processed=").append(this.processed).append(", total=").append(this.total).append(")").toString();
    }
}
