package app.backup

import app.capture.ComputedStats

/**
 * What the statistics view shows: [stats] is null until the first count over the store is done;
 * [includeReplies] tells whether replies and comments are counted in it.
 */
data class StatsUiState(
    val stats: ComputedStats? = null,
    val includeReplies: Boolean = false,
)
