package app.settings2

/** The backend that computes semantic embeddings. */
enum class SyncEvent { AUTO, CPU_ONLY }
