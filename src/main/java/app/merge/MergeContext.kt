package app.merge

import app.capture.MergePolicy
import app.capture.RecordMergeStrategy
import app.capture.TiebaRecordMerger

/** The merge policy of each platform key; a platform without one merges with RecordMergeStrategy.NONE. */
class MergeContext {
    val platforms: Map<String, MergePolicy> = mapOf(
        "bluesky" to RecordMergeStrategy.BLUESKY,
        "reddit" to RecordMergeStrategy.REDDIT,
        "threads" to RecordMergeStrategy.THREADS,
        "twitter" to RecordMergeStrategy.X,
        "weibo" to RecordMergeStrategy.WEIBO,
        "xiaoheihe" to RecordMergeStrategy.OTHER,
        "zhihu" to RecordMergeStrategy.ZHIHU,
        "tieba" to TiebaRecordMerger,
    )
}
