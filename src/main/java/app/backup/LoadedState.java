/*
 * Immutable result of loading diagnostics: a funnel snapshot, a map of per-platform states, the
 * journal size in bytes and an enabled flag, compared and hashed on all four fields.
 */
package app.backup;

import java.util.LinkedHashMap;

import app.diagnostics.FunnelSnapshot;

public final class LoadedState {
    public final FunnelSnapshot snapshot;
    /**
     * Printed as health in toString; as a LinkedHashMap it keeps the order in which entries were
     * added.
     */
    public final LinkedHashMap platforms;
    public final long journalBytes;
    public final boolean enabled;

    public LoadedState(FunnelSnapshot funnelSnapshot, LinkedHashMap linkedHashMap, long j, boolean z) {
        this.snapshot = funnelSnapshot;
        this.platforms = linkedHashMap;
        this.journalBytes = j;
        this.enabled = z;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LoadedState)) {
            return false;
        }
        LoadedState loadedState = (LoadedState) obj;
        if (!this.snapshot.equals(loadedState.snapshot) || !this.platforms.equals(loadedState.platforms) || this.journalBytes != loadedState.journalBytes || this.enabled != loadedState.enabled) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The hash combines the fields in order with factor 31: ((snapshot*31 + platforms)*31 +
        // journalBytes)*31 + enabled, where each term is that field's own hash.
        int hashCode = (this.platforms.hashCode() + (this.snapshot.hashCode() * 31)) * 31;
        int combined = (hashCode + Long.hashCode(this.journalBytes)) * 31;
        return Boolean.hashCode(this.enabled) + combined;
    }

    public final String toString() {
        return "Loaded(snapshot=" + this.snapshot + ", health=" + this.platforms + ", journalBytes=" + this.journalBytes + ", enabled=" + this.enabled + ")";
    }
}
