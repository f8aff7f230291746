package app.sync

import app.capture.ProcessingState

/** The home list's name for the capture processing progress. */
typealias RecordSyncProgress = ProcessingState
