package app.store

import app.paging.SnapshotLoader

/** A [SnapshotLoader] whose [snapshots] are the plain Results of each read. */
class BilibiliMetadata(source: () -> Any?) {
    val loader = SnapshotLoader(source)
    val state = loader.loadState
    val snapshots = loader.results
}
