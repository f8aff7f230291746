package app.compose.material

import android.util.Log
import app.capture.DoubanInterestsEvidence
import app.capture.MergePolicy
import app.capture.RecordMergeStrategy
import app.capture.RecordMerger
import app.capture.RedditRecordPolicy
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.parser.douban.DoubanInterestsResult
import com.dalvalor.indexrecord.parser.reddit.RedditParser

// One class carrying many small function bodies: [kind] selects the body, [captured] is its captured value.
// Built here are the kinds that the capture chain calls; the others wait in src/excluded/java/app/compose/material/.
class RecordLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        12 -> {
            val exception = p1 as Exception
            // The failure is only logged, and the branch returns Unit.
            Log.e("DataProcessor", "Failed to process raw ID: " + (captured as RawData).id, exception)
            Unit
        }

        13 -> {
            val recordPersistence = p1 as RecordMerger
            val interests = DoubanInterestsEvidence(captured as DoubanInterestsResult)
            // Falls back to RecordMergeStrategy.NONE when nothing is registered under "douban".
            val policy = recordPersistence.platforms["douban"] as MergePolicy?
            (policy ?: RecordMergeStrategy.NONE).beforeParse(
                interests,
                recordPersistence.repository
            )
            Unit
        }

        14 -> {
            val raw = p1 as RawData
            (captured as RedditRecordPolicy).seenPostIds.addAll(RedditParser.advertisingPostIds(raw))
            Unit
        }

        else -> throw IllegalArgumentException("RecordLambda kind $kind is not built")
    }
}
