package app.observe

import app.core.collectDescendants
import app.core.filterBilibiliTopicReplies
import app.core.filterNeteaseThreadReplies
import app.core.filterRedditThreadReplies
import app.material.RecordLoaderLambda
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.bilibiliTopic
import com.dalvalor.indexrecord.data.model.neteaseThread
import io.objectbox.Box
import io.objectbox.query.QueryBuilder.StringOrder.CASE_SENSITIVE

/**
 * Holds a box of unchecked entity type together with a platform string.
 */
class PlatformStore(
    val box: Box<*>,
    val platform: String,
) {
    @Suppress("UNCHECKED_CAST")
    private val records get() = box as Box<UniversalRecord>

    /** The stored record of [identity] on this platform, or null. */
    fun find(identity: RecordIdentity): UniversalRecord? = records.query()
        .equal(UniversalRecord_.platform, platform, CASE_SENSITIVE)
        .`in`(UniversalRecord_.platformId, identity.storageIds().toTypedArray(), CASE_SENSITIVE)
        .build().use { it.findFirst() }

    /**
     * The stored comments under [record]: the thread rules of a Bilibili topic, a NetEase thread or
     * a Reddit post over the platform's comments, otherwise the replies found level by level.
     */
    @Suppress("UNCHECKED_CAST")
    fun comments(record: UniversalRecord): List<UniversalRecord> {
        val topic = record.bilibiliTopic()
        val thread = record.neteaseThread()
        return when {
            topic != null -> filterBilibiliTopicReplies(record, topic, platformComments())
            thread != null -> filterNeteaseThreadReplies(record, thread, platformComments())
            platform == "reddit" -> filterRedditThreadReplies(record, platformComments())
            else -> collectDescendants(record, RecordLoaderLambda(11, this) as (Set<RecordIdentity>) -> List<UniversalRecord>)
        }
    }

    private fun platformComments(): List<UniversalRecord> = records.query()
        .equal(UniversalRecord_.platform, platform, CASE_SENSITIVE)
        .equal(UniversalRecord_.recordType, "comment", CASE_SENSITIVE)
        .build().use { it.find() }
}
