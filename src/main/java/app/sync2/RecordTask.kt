package app.sync2

import androidx.compose.runtime.MutableState
import app.backup.HistoryDiffState
import app.backup.RecordCompareViewModel
import android.content.Context
import android.widget.Toast
import app.core.SourceLinkActions
import app.metadata.LinkType
import app.metadata.ResolvedSourceLink
import app.capture.ImportErrorType
import app.capture.ImportResult
import app.capture.InvalidRecordException
import app.capture.RecordBackup
import app.material.RecordLoaderLambda
import app.metadata.DoubanSubject
import app.metadata.PostSummary
import app.observe.DefaultStoreHolder
import app.observe.GlobalStoreHolder
import app.observe.RecordLookup
import app.observe.RecordNavigation
import app.observe.copyRecord
import app.observe.copyRecords
import app.observe.PlatformStore
import app.observe.RecordBundle
import app.observe.RelatedContent
import app.observe.UniversalRecordRepository
import app.observe.buildQuestion
import app.stats.FieldExtractor.readCount
import app.stats.FieldExtractor.readLong
import app.stats.JsonFieldReader.parseObject as parseJsonObject
import app.stats.JsonFieldReader.readDouble
import app.stats.JsonFieldReader.readString
import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.TiebaMetadata
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.bilibiliTopic
import com.dalvalor.indexrecord.data.model.directRelation
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.inCaptureRole
import com.dalvalor.indexrecord.data.model.neteaseThread
import com.dalvalor.indexrecord.data.model.toDetailRecord
import com.dalvalor.indexrecord.data.model.toEntity
import app.observe.HistoricalRecord
import app.observe.RecordFlowSource
import app.capture.ComputedStatsBundle
import app.capture.TextCounter
import app.observe.BatchMergeCoroutine
import app.observe.SnapshotStatsAggregator
import com.dalvalor.indexrecord.parser.zhihu.ZhihuQuestionParser
import app.capture.RecordMergeStrategy
import app.capture.RecordMerger
import app.core.JsonRecords
import com.dalvalor.indexrecord.data.model.RecordSnapshot
import com.dalvalor.indexrecord.data.model.decodeSnapshotRecord
import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RawData_
import com.dalvalor.indexrecord.data.model.RecordSnapshot_
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.immutableList
import com.dalvalor.indexrecord.data.model.legacySnapshotKey
import com.dalvalor.indexrecord.data.model.toDetailRecord
import com.dalvalor.indexrecord.data.model.toRecord
import com.google.gson.JsonParser
import io.objectbox.query.QueryBuilder
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.time.ZoneId
import java.util.zip.ZipInputStream
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

/**
 * Runs one of several bodies, selected by [index], on [owner] and [payload] (the bodies stand in
 * app/sync2/BeforeSyncHook.kt and, for the archive lines, in RecordListLambda, MultiCaseLambda
 * and ActionHandler). 8: a question with its stored answers; 9: a record with its comments, its
 * parent and the nearest ancestor that is no comment; 10: the snapshot history of an identity,
 * from its RecordSnapshot rows and its live record. 11: counts the statistics over every snapshot
 * and record in the store ([owner] the zone, [payload] the store's flow source); 14: a Tieba
 * thread, floor or comment with its thread, floors and comments; 15: reads a backup archive into
 * the store, inside the import transaction. 22: opens a source link ([owner] the context, [payload]
 * the ResolvedSourceLink). 23: closes the snapshot history of a compare view model. Any other
 * index compares the two snapshots of a [HistoryDiffState] again.
 */
class RecordTask(
    val owner: Any?,
    val index: Int,
    val payload: Any?,
) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        10 -> run {
            val historics = (owner as RecordFlowSource).store
            val identity = payload as RecordIdentity
            val order = QueryBuilder.StringOrder.CASE_SENSITIVE
            val snapshotQuery = historics.boxFor(RecordSnapshot::class.java).query()
                .equal(RecordSnapshot_.platform, identity.platform, order)
                .equal(RecordSnapshot_.identityId, identity.contentId, order)
                .build()
            // Each query is closed in finally, so it is released even when find throws.
            val snapshots = try {
                snapshotQuery.find()
            } finally {
                snapshotQuery.close()
            }
            val recordQuery = historics.boxFor(UniversalRecord::class.java).query()
                .equal(UniversalRecord_.platform, identity.platform, order)
                .`in`(UniversalRecord_.platformId, identity.storageIds().toTypedArray(), order)
                .build()
            val aggregateGroups = try {
                recordQuery.find()
            } finally {
                recordQuery.close()
            }
            val aggregateSnapshots = snapshots.filter { snapshot ->
                snapshot.platform == identity.platform && snapshot.identityId == identity.contentId
            }
            // The query matches any of the storage ids; only records whose identity equals the
            // requested one are kept.
            val current = aggregateGroups.filter { aggregateRecord ->
                aggregateRecord.identity == identity
            }
            val contentKeys = HashSet<RecordIdentity>()
            val pairs = ArrayList<Pair<RecordSnapshot, UniversalRecord>>(aggregateSnapshots.size)
            for (snapshot in aggregateSnapshots) {
                val snapshotRecord = snapshot.toRecord()
                // Auxiliary Zhihu questions are dropped and do not claim their identity in
                // contentKeys.
                if (!ZhihuQuestionParser.isAuxiliaryQuestion(snapshotRecord)) {
                    pairs.add(Pair(snapshot, snapshotRecord))
                    contentKeys.add(RecordIdentity(snapshot.platform, snapshot.identityId))
                }
            }
            val historical = ArrayList<HistoricalRecord>(pairs.size)
            for ((row, snapshotRecord) in pairs) {
                historical.add(HistoricalRecord(row.key, snapshotRecord.toDetailRecord(), row.legacy))
            }
            // A live record is added as legacy only when no kept snapshot already has its
            // identity.
            for (aggregateRecord in current) {
                if (aggregateRecord.identity !in contentKeys &&
                    !ZhihuQuestionParser.isAuxiliaryQuestion(aggregateRecord)
                ) {
                    historical.add(
                        HistoricalRecord(
                            legacySnapshotKey(aggregateRecord),
                            aggregateRecord.toDetailRecord(),
                            true,
                        ),
                    )
                }
            }
            // The result is sorted, newest capture first (ties by key), and returned as an
            // immutable list.
            immutableList(historical.sortedWith(compareByDescending<HistoricalRecord> { it.record.captureTime }.thenBy { it.key }))
        }
        11 -> computeStats()
        14 -> buildDetail()
        15 -> readArchive()
        8 -> buildQuestion(owner as DetailRecord, RecordLoaderLambda(10, payload as GlobalStoreHolder) as (RecordIdentity) -> DetailRecord?)
        9 -> run {
            val records = (owner as UniversalRecordRepository).store.boxFor(UniversalRecord::class.java)
            val source = payload as UniversalRecord
            val lookup = PlatformStore(records, source.platform)
            val findRecord = lookup::find
            val findComments = lookup::comments
            // When nothing is stored under this identity, the incoming record itself is used.
            val stored = findRecord(source.identity) ?: source
            // Twitter records are put into the role of the incoming source; other platforms use a
            // plain copy.
            val selected = if (source.platform == "twitter") {
                stored.inCaptureRole(source)
            } else {
                stored.copy()
            }
            val parentRelation = selected.directRelation()
            val parent = parentRelation?.let { relation ->
                val storedParent = findRecord(relation.target)
                // A subject is projected only when the parent is not stored and the relation is
                // BelongsToSubject; every other case yields null.
                val projectedSubject = if (storedParent == null && relation is RecordRelation.BelongsToSubject) {
                    val extraMetadata = selected.extraMetadata
                    val platform = selected.platform
                    val json = parseJsonObject(extraMetadata)
                    json.size()
                    when (platform) {
                        "threads" -> {
                            readCount(json, "like_count", "likeCount")
                            readCount(json, "reply_count", "comment_count", "commentCount")
                            readCount(json, "repost_count", "repostCount")
                            readCount(json, "quote_count")
                            readCount(json, "reshare_count")
                            readCount(json, "view_count", "views_count", "viewCount")
                        }
                        "douban" -> {
                            readCount(json, "like_count", "voteup_count", "vote_count", "useful_count")
                            readCount(json, "comment_count")
                            readCount(json, "reshares_count", "retweet_count")
                            readCount(json, "favlists_count")
                        }
                        "twitter" -> {
                            readCount(json, "like_count", "likeCount")
                            readCount(json, "reply_count", "comment_count", "commentCount")
                            readCount(json, "retweet_count", "repost_count", "repostCount")
                            readCount(json, "bookmark_count", "bookmarkCount")
                            readCount(json, "views_count", "viewCount")
                        }
                        "xiaoheihe" -> {
                            readCount(json, "link_award_num", "like_count", "up")
                            readCount(json, "comment_num", "reply_count", "child_num")
                            readCount(json, "favour_count", "favlists_count")
                        }
                        "bluesky" -> {
                            readCount(json, "like_count", "likeCount")
                            readCount(json, "reply_count", "replyCount")
                            readCount(json, "repost_count", "repostCount")
                            readCount(json, "quote_count", "quoteCount")
                            readCount(json, "bookmark_count", "bookmarkCount")
                        }
                        "nga" -> {
                            readCount(json, "vote_good")
                            readCount(json, "replies")
                        }
                        "hupu" -> {
                            readCount(json, "lights", "light_count")
                            readCount(json, "replies", "reply_count")
                        }
                        "tieba" -> {
                            readCount(json, "agree_count")
                            readCount(json, "reply_count")
                            readCount(json, "favlists_count")
                        }
                        "weibo" -> {
                            readCount(json, "like_count", "likeCount")
                            readCount(json, "comment_count", "commentCount")
                            readCount(json, "retweet_count", "repost_count", "repostCount")
                            readCount(json, "views_count", "viewCount")
                        }
                        "zhihu" -> {
                            readCount(json, "voteup_count")
                            readCount(json, "like_count")
                            readCount(json, "comment_count")
                            readCount(json, "child_comment_count")
                            readCount(json, "dislike_count")
                            readCount(json, "favlists_count")
                        }
                        "bilibili" -> {
                            readCount(json, "like")
                            readCount(json, "reply")
                            readCount(json, "view")
                            readCount(json, "favorite")
                            readCount(json, "share")
                        }
                        "coolapk" -> {
                            readCount(json, "likenum", "like_count")
                            readCount(json, "replynum", "comment_count")
                            readCount(json, "favnum", "favlists_count")
                            readCount(json, "share_num", "share_count")
                        }
                        "netease" -> {
                            readCount(json, "like")
                            readCount(json, "reply")
                            readCount(json, "view")
                            readCount(json, "favorite")
                            readCount(json, "share")
                        }
                        else -> Unit
                    }
                    if (platform == "zhihu") {
                        val questionId = readString(json, "question_id").trim().takeIf { !it.isBlank() }
                        if (questionId != null) {
                            RecordIdentity.of("zhihu", "zhihu_question_$questionId")
                        }
                        readString(json, "excerpt")
                        readString(json, "title_image")
                        readString(json, "author_headline")
                        readString(json, "ip_info").isBlank()
                    }
                    val douban = if (platform == "douban") DoubanSubject(json) else null
                    if (platform == "tieba") {
                        TiebaMetadata(json)
                    }
                    if (platform == "reddit") {
                        PostSummary(json)
                    }
                    if (platform == "coolapk") {
                        readString(json, "device_title")
                        readString(json, "ttitle")
                        readString(json, "feed_type")
                        readString(json, "message_cover")
                        readDouble(json, "rating_score")
                    }
                    if (platform == "hupu") {
                        readString(json, "forum_name")
                        readString(json, "fid")
                        readString(json, "floor")
                        readString(json, "location")
                    }
                    if (platform == "xiaoheihe") {
                        readString(json, "ip_location")
                        readString(json, "floor")
                        readString(json, "link_id")
                        readLong(json, "battery_count")
                    }
                    if (platform == "bilibili") {
                        readString(json, "cover")
                        readLong(json, "duration")
                        readLong(json, "danmaku")
                        readLong(json, "coin")
                        val images = json.get("images")?.takeIf { it.isJsonArray }?.asJsonArray
                        if (images != null) {
                            val imageUrls = ArrayList<String>()
                            for (element in images) {
                                val url = element
                                    .takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                                    ?.asString
                                if (url != null) imageUrls.add(url)
                            }
                        }
                    }
                    if (platform == "netease") {
                        readString(json, "cover")
                        readString(json, "album_name")
                        readString(json, "radio_name")
                        readLong(json, "duration")
                        readString(json, "ip_location")
                        val images = json.get("images")?.takeIf { it.isJsonArray }?.asJsonArray
                        if (images != null) {
                            val imageUrls = ArrayList<String>()
                            for (element in images) {
                                val url = element
                                    .takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                                    ?.asString
                                if (url != null) imageUrls.add(url)
                            }
                        }
                    }
                    // The douban subject is built only when both its id and its title are
                    // non-blank; it takes its platformId from selected.parentId.
                    if (douban != null && !douban.subjectId.isBlank() && !douban.subjectTitle.isBlank()) {
                        UniversalRecord(
                            platform = "douban",
                            recordType = "subject",
                            sourceApp = selected.sourceApp,
                            platformId = selected.parentId,
                            content = douban.subjectTitle,
                            title = douban.subjectTitle,
                            extraMetadata = selected.extraMetadata,
                        )
                    } else {
                        null
                    }
                } else {
                    null
                }
                // A stored parent takes precedence over a projected one; the flag below records
                // which of the two was used.
                val parentSource = storedParent ?: projectedSubject
                RelatedContent(
                    relation = relation,
                    record = parentSource?.toDetailRecord(),
                    isReference = projectedSubject != null,
                )
            }
            val contextualParent = if (selected.recordType == "comment") {
                val replyParentId = when (selected.platform) {
                    "netease" -> selected.neteaseThread()?.parentId
                    "bilibili" -> selected.bilibiliTopic()?.parentId
                    "reddit" -> {
                        val json = parseJsonObject(selected.extraMetadata)
                        json.size()
                        selected.parentId.takeIf { !it.isBlank() }
                    }
                    else -> null
                }
                // Blank parent ids are ignored; in that case the walk over the direct relation
                // below is used instead.
                val parentRecord = replyParentId
                    ?.takeIf { !it.isBlank() }
                    ?.let { parentId -> findRecord(RecordIdentity.of(selected.platform, parentId)) }
                if (parentRecord != null) {
                    parentRecord.toDetailRecord()
                } else {
                    // Walk up the comment chain to the first non-comment ancestor, at most 16 steps.
                    var current = parent?.record
                    val visited = HashSet<RecordIdentity>()
                    visited.add(selected.identity)
                    var depth = 0
                    var found: DetailRecord? = null
                    while (current != null) {
                        // Returns the first ancestor that is not a comment. A missing target or a
                        // record that cannot be found ends the walk with null.
                        if (current.recordType != "comment") {
                            found = current
                            break
                        }
                        // The walk follows at most 16 links before giving up, which leaves found
                        // null.
                        if (depth >= 16) break
                        // The selected record is seeded into visited, so a chain that loops back
                        // to it or to any earlier record stops instead of cycling.
                        if (!visited.add(current.identity)) break
                        val target = current.directRelation()?.target ?: break
                        current = findRecord(target)?.toDetailRecord()
                        depth++
                    }
                    found
                }
            } else {
                parent?.record
            }
            RecordBundle(
                record = selected.toDetailRecord(),
                children = findComments(selected).map(UniversalRecord::toDetailRecord),
                extras = parent,
                parentRecord = contextualParent,
            )
        }
        22 -> run {
            val context = owner as Context
            val resolvedLink = payload as ResolvedSourceLink
            val handled = when (resolvedLink.type) {
                // For APP_SCHEME, tries the named package if it is non-blank, then any app, then
                // the non-blank fallback URL, and stops at the first success.
                LinkType.APP_SCHEME -> resolvedLink.packageName?.ifBlank { null }?.let { packageName ->
                    SourceLinkActions.openWithApp(context, resolvedLink.url, packageName)
                } == true || SourceLinkActions.openWithApp(context, resolvedLink.url, null) ||
                    resolvedLink.fallbackUrl?.ifBlank { null }?.let { fallback ->
                        SourceLinkActions.openUrl(context, fallback)
                    } == true
                else -> SourceLinkActions.openUrl(context, resolvedLink.url)
            }
            // The toast appears only when every attempt failed.
            if (!handled) {
                Toast.makeText(context, "无法打开来源链接", Toast.LENGTH_SHORT).show()
            }
            Unit
        }
        23 -> clearState()
        else -> run {
            val state = payload as HistoryDiffState
            (owner as RecordCompareViewModel).compare(state.old, state.new)
            Unit
        }
    }

    private fun clearState(): Any {
        val model = owner as RecordCompareViewModel
        // Any running comparison is cancelled before the selections are cleared and the flag is
        // set to false.
        model.compareJob?.cancel(null)
        model.rightSelected.value = null
        model.leftSelected.value = null
        @Suppress("UNCHECKED_CAST")
        (payload as MutableState<Boolean>).value = false
        return Unit
    }


    private fun computeStats(): Any {
        val zone = owner as ZoneId
        val aggregator = SnapshotStatsAggregator(zone)
        val collectingStore = payload as RecordFlowSource
        val records = collectingStore.store.boxFor(RecordSnapshot::class.java)
        // Only ids are loaded up front; entities are read in batches of 256.
        val snapshotIds = records.query().build().use { it.findIds() }
        // Up to 256 ids are read with a single get; larger sets go to the batch coroutine.
        if (snapshotIds.size <= 256) {
            if (snapshotIds.isNotEmpty()) {
                for (snapshot in records.get(snapshotIds)) {
                    aggregator.addSnapshot(snapshot)
                }
            }
        } else {
            // Clamped to between 2 and 4 workers. For example, 8 processors give 4 and a
            // single processor gives 2.
            val parallelism = Runtime.getRuntime().availableProcessors().coerceIn(2, 4)
            runBlocking(
                EmptyCoroutineContext,
                BatchMergeCoroutine(parallelism, snapshotIds, records, aggregator, zone),
            )
        }
        val records2 = collectingStore.store.boxFor(UniversalRecord::class.java)
        val recordIds = records2.query().build().use { it.findIds() }
        if (recordIds.isNotEmpty()) {
            var offset = 0
            while (offset < recordIds.size) {
                // Reads records in slices of at most 256. For example, 600 ids are read as [0,
                // 256), [256, 512) and [512, 600).
                val end = minOf(offset + 256, recordIds.size)
                for (record in records2.get(recordIds.copyOfRange(offset, end))) {
                    val contentId = RecordIdentity.contentIdOf(record.platform, record.platformId)
                    val seen = aggregator.groups[record.platform]
                    // Parsed as (seen contains contentId) || auxiliary question. Content
                    // already counted from snapshots is skipped, and auxiliary questions are
                    // never counted.
                    if (seen != null && seen.contains(contentId) ||
                        ZhihuQuestionParser.isAuxiliaryQuestion(record)
                    ) {
                        continue
                    }
                    aggregator.stats.add(
                        record.platform,
                        record.recordType,
                        record.sourceApp,
                        record.captureTime,
                        TextCounter.countUnitsPair(record.title, record.content),
                    )
                }
                offset = end
            }
        }
        val stats = aggregator.stats
        return ComputedStatsBundle(stats.primary.buildStats(), stats.secondary.buildStats())
    }

    /**
     * Builds the detail view for one record: its thread, its subject, the floors, and the comments
     * grouped by target.
     */
    private fun buildDetail(): Any {
        val record0 = (payload as DetailRecord).toEntity()
        val box = (owner as DefaultStoreHolder).store.boxFor(UniversalRecord::class.java)
        val t1 = RecordLookup(box, 0)
        val t2 = RecordLookup(box, 1)
        // A record that is not stored yet falls back to a copy of the incoming entity, so the rest
        // of the method still works on it.
        val record = copyRecord(t1, record0.platformId) ?: record0.copy()
        val directRelation = record.directRelation()
        val relation = record.directRelation()
        val hasThreadTarget = relation is RecordRelation.FloorInThread || relation is RecordRelation.ReplyTo
        val emptySet = emptySet<String>()
        // Only FloorInThread and ReplyTo relations supply target ids; any other relation, or none,
        // leaves the set empty.
        val targetIds = if (hasThreadTarget) (relation as RecordRelation).target.storageIds() else emptySet
        val copyReplyToRecord = if (directRelation is RecordRelation.ReplyTo) {
            // The first target id that resolves to a stored record wins; later ids are not looked
            // up.
            var copy = null as UniversalRecord?
            for (id in targetIds) {
                val r2 = copyRecord(t1, id)
                if (r2 != null) {
                    copy = r2
                    break
                }
            }
            copy
        } else {
            null
        }
        val copyParentRecord = run {
            val parent = copyReplyToRecord?.directRelation() as? RecordRelation.FloorInThread
            val floor = parent?.target
            val s3 = floor?.storageIds()
            s3 ?: emptySet
        }
        // The parent id is taken from the first source that yields one: the record itself when it
        // is "lou", then the floor's target, then any "tieba_thread_" target, then a "lou" reply
        // target, then the reply target's own floor, then the thread id in the metadata, and
        // finally "".
        val parentRecord = if (record.recordType == "lou") {
            record.platformId
        } else if (relation is RecordRelation.FloorInThread) {
            targetIds.firstOrNull() ?: ""
        } else if (targetIds.any { it.startsWith("tieba_thread_") }) {
            targetIds.first { it.startsWith("tieba_thread_") }
        } else if (copyReplyToRecord?.recordType == "lou") {
            copyReplyToRecord.platformId
        } else if (copyParentRecord.isNotEmpty()) {
            copyParentRecord.first()
        } else {
            val threadId = TiebaMetadata(record.extraMetadata).threadId.takeIf { !it.isNullOrBlank() }
            if (threadId != null) "tieba_thread_$threadId" else ""
        }
        val parentThread = if (record.recordType == "lou") {
            record
        } else {
            // A stored record at parentRecord counts as the thread only when its type is "lou". A
            // blank id or a missing record gives null.
            copyRecord(t1, parentRecord)?.takeIf { it.recordType == "lou" }
        }
        // A "lou" or "floor" record is its own subject; otherwise the subject is the reply target,
        // but only when that target is a floor or a "lou".
        val subject = if (record.recordType == "lou" || record.recordType == "floor") {
            record
        } else {
            copyReplyToRecord?.takeIf { it.recordType == "floor" || it.recordType == "lou" }
        }
        // Records are loaded through t2 only when the selected record is a "lou"; every other type
        // starts with an empty list.
        val loaded = if (record.recordType == "lou") {
            copyRecords(t2, listOf(record.platformId))
        } else {
            emptyList()
        }
        val replyTo = loaded.filter { it.recordType == "floor" }
            .sortedWith(compareBy<UniversalRecord> { TiebaMetadata(it.extraMetadata).floorNumber ?: Long.MAX_VALUE }.thenBy { it.platformId })
        val siblingIds = buildList {
            addAll(replyTo.map { it.platformId })
            if (record.recordType != "lou" && subject != null) add(subject.platformId)
            if (directRelation is RecordRelation.ReplyTo) addAll(targetIds)
        }
        // distinctBy keeps the first copy of each platformId, so comments from loaded win over
        // those found through siblingIds, which win over the selected record itself.
        val commentCandidates = buildList {
            addAll(loaded.filter { it.recordType == "comment" })
            addAll(copyRecords(t2, siblingIds).filter { it.recordType == "comment" })
            addAll(listOfNotNull(record.takeIf { it.recordType == "comment" }))
        }.distinctBy { it.platformId }
        val commentsBySubject = commentCandidates
            .sortedWith(compareBy<UniversalRecord> { it.publishTime.takeIf { time -> time > 0L } ?: Long.MAX_VALUE }.thenBy { it.platformId })
            .groupBy { comment ->
                val commentRelation = comment.directRelation()
                val ids = if (commentRelation is RecordRelation.FloorInThread ||
                    commentRelation is RecordRelation.ReplyTo
                ) {
                    (commentRelation as RecordRelation).target.storageIds()
                } else {
                    emptySet
                }
                // Comments are grouped by their first target id. Comments with no FloorInThread or
                // ReplyTo target all land under the "" key.
                ids.firstOrNull().orEmpty()
            }
        // With a subject, only that subject's comments are detached. Without one, the groups for
        // every target id are merged and deduplicated by platformId.
        val comments = when {
            subject != null -> commentsBySubject[subject.platformId].orEmpty()
            else -> targetIds.flatMap { id -> commentsBySubject[id].orEmpty() }
                .distinctBy { it.platformId }
        }
        return RecordNavigation(
            current = record.toDetailRecord(),
            previous = parentThread?.toDetailRecord(),
            next = subject?.toDetailRecord(),
            children = replyTo.mapTo(ArrayList(), UniversalRecord::toDetailRecord),
            childrenByKind = commentsBySubject.mapValuesTo(LinkedHashMap()) { (_, records) ->
                records.mapTo(ArrayList(), UniversalRecord::toDetailRecord)
            },
            siblings = comments.mapTo(ArrayList(), UniversalRecord::toDetailRecord),
        )
    }

    /**
     * Counters live in IntRefs so that the per-line handlers can update them and the totals can be
     * read after the archive is closed.
     */
    private fun readArchive(): Any {
        val records = Ref.IntRef()
        val unchangedRecords = Ref.IntRef()
        val mergedRecords = Ref.IntRef()
        val snapshots = Ref.IntRef()
        val skippedSnapshots = Ref.IntRef()
        val importedRawData = Ref.IntRef()
        val skippedRawData = Ref.IntRef()
        val backup = owner as RecordBackup
        val mergeEngine = RecordMerger(backup.store.dataSource)
        // The identities that this import added: their imported snapshots need no initial one.
        val auxiliaryIds = LinkedHashSet<RecordIdentity>()
        @Suppress("UNCHECKED_CAST")
        ((payload as () -> InputStream).invoke()).use { input ->
            ZipInputStream(BufferedInputStream(input)).use { archive ->
                val reader = BufferedReader(InputStreamReader(archive, Charsets.UTF_8))
                while (true) {
                    val entry = archive.nextEntry ?: break
                    try {
                        // Entries with other names are skipped without being read. Blank lines are
                        // filtered out before the handlers, so they never reach the failure
                        // counters.
                        when (entry.name) {
                            "records.jsonl" -> reader.lineSequence()
                                .filter { !it.isBlank() }
                                .forEach { importRecordLine(backup, mergeEngine, auxiliaryIds, it, records, unchangedRecords, mergedRecords) }
                            "snapshots.jsonl" -> reader.lineSequence()
                                .filter { !it.isBlank() }
                                .forEach { importSnapshotLine(backup, auxiliaryIds, it, snapshots, skippedSnapshots) }
                            "raw_data.jsonl" -> reader.lineSequence()
                                .filter { !it.isBlank() }
                                .forEach { restoreBackupLine(backup, it, skippedRawData, importedRawData) }
                        }
                    } catch (error: InvalidRecordException) {
                        // Rethrown as is, so the error type already chosen by a handler is kept.
                        throw error
                    } catch (error: Exception) {
                        // Any other exception aborts the whole import as CORRUPT_DATA, with the
                        // entry name in the message.
                        throw InvalidRecordException(
                            ImportErrorType.CORRUPT_DATA,
                            "Failed to parse ${entry.name}: ${error.message}",
                            error,
                        )
                    } finally {
                        archive.closeEntry()
                    }
                }
            }
        }
        return ImportResult(
            records.element,
            unchangedRecords.element,
            mergedRecords.element,
            snapshots.element,
            skippedSnapshots.element,
            importedRawData.element,
            skippedRawData.element,
        )
    }

    /**
     * One records.jsonl line: inserted when its platformId is new, else the newer of the two
     * (later captureTime, then later publishTime) keeps the stored id and the older is merged in.
     * Counts go to inserted, unchanged or merged.
     */
    private fun importRecordLine(
        backup: RecordBackup,
        merger: RecordMerger,
        addedIds: LinkedHashSet<RecordIdentity>,
        line: String,
        inserted: Ref.IntRef,
        unchanged: Ref.IntRef,
        merged: Ref.IntRef,
    ) {
        val incoming = decodeSnapshotRecord(line)
        if (incoming.platform.isBlank() || incoming.platformId.isBlank()) {
            throw IllegalArgumentException("Record missing platform or platformId")
        }
        val identity = incoming.identity
        // Taken before the merge writes anything.
        val sameRowBeforeMerge = backup.store.dataSource.findByPlatformIds(identity.storageIds().toList())
            .any { it.identity == identity }
        val strategy = merger.platforms[incoming.platform] ?: RecordMergeStrategy.NONE
        val repo = merger.repository
        val inDb = repo.findByPlatformId(incoming.platformId)
        if (inDb == null) {
            // The incoming id is not kept; relations are linked only after the save.
            val toSave = incoming.copy(id = 0L)
            strategy.resolveParent(toSave, repo)
            repo.save(toSave)
            strategy.linkRelations(toSave, repo)
            if (!sameRowBeforeMerge) addedIds.add(identity)
            inserted.element++
            return
        }
        val incomingIsNewer = incoming.captureTime > inDb.captureTime ||
            (incoming.captureTime == inDb.captureTime && incoming.publishTime > inDb.publishTime)
        val newer = (if (incomingIsNewer) incoming else inDb).copy(id = inDb.id)
        RecordMerger.mergeInto(strategy, if (incomingIsNewer) inDb else incoming, newer)
        // Saved only when the merge changed something, so importing the same data writes nothing.
        if (newer == inDb) {
            unchanged.element++
        } else {
            repo.save(newer)
            strategy.linkRelations(newer, repo)
            merged.element++
        }
    }

    /**
     * One snapshots.jsonl line. A key already held by the same snapshot is skipped; held by another
     * one, the snapshot is stored under "import:<content hash>:<key>" (then ":2", ":3", ...).
     */
    private fun importSnapshotLine(
        backup: RecordBackup,
        addedIds: LinkedHashSet<RecordIdentity>,
        line: String,
        imported: Ref.IntRef,
        skipped: Ref.IntRef,
    ) {
        val obj = JsonParser.parseString(line).asJsonObject
        val version = obj.get("version")
        require(version != null && version.asInt == 1) { "Unsupported backup snapshot version" }
        val snapshot = RecordSnapshot(
            key = obj.get("key").asString,
            platform = obj.get("platform").asString,
            identityId = obj.get("identityId").asString,
            captureTime = obj.get("captureTime").asLong,
            legacy = obj.get("legacy").asBoolean,
            recordJson = obj.get("recordJson").asString,
        )
        require(snapshot.key.isNotBlank() && snapshot.platform.isNotBlank() && snapshot.identityId.isNotBlank()) { "Snapshot missing key fields" }
        // A malformed record throws here, before anything is written.
        decodeSnapshotRecord(snapshot.recordJson)
        val repository = backup.store.dataSource.snapshots
        val identity = RecordIdentity(snapshot.platform, snapshot.identityId)
        // A record already stored keeps its current version as the first snapshot.
        if (identity !in addedIds && !repository.existsForIdentity(identity)) {
            JsonRecords.ensureInitialSnapshot(identity, backup.store.dataSource, repository)
        }
        val existing = repository.findByKey(snapshot.key)
        if (existing == null) {
            repository.put(snapshot)
            imported.element++
            return
        }
        if (!RecordBackup.isSameSnapshot(existing, snapshot)) {
            val digest = MessageDigest.getInstance("SHA-256")
            for (part in listOf(snapshot.platform, snapshot.identityId, snapshot.captureTime.toString(), snapshot.legacy.toString())) {
                digest.update(part.toByteArray(Charsets.UTF_8))
                digest.update(0.toByte())
            }
            digest.update(snapshot.recordJson.toByteArray(Charsets.UTF_8))
            val prefix = "import:" + digest.digest().take(6).joinToString("") { "%02x".format(it) } + ":" + snapshot.key
            var key = prefix
            var suffix = 2
            while (true) {
                val held = repository.findByKey(key)
                if (held == null) {
                    repository.put(snapshot.copy(key = key))
                    imported.element++
                    return
                }
                if (RecordBackup.isSameSnapshot(held, snapshot)) break
                key = "$prefix:$suffix"
                suffix++
            }
        }
        skipped.element++
    }

    /** One raw_data.jsonl line: stored unless the same capture (time, app, url, payload) is there. */
    private fun restoreBackupLine(backup: RecordBackup, line: String, skippedCount: Ref.IntRef, insertedCount: Ref.IntRef) {
        val rawJson = JsonParser.parseString(line).asJsonObject
        val version = rawJson.get("version")
        // Only version 1 is accepted. A missing version is rejected the same way.
        require(version != null && version.asInt == 1) { "Unsupported backup raw data version" }
        val url = rawJson.get("url").asString
        val jsonObject = rawJson.get("json").asString
        // A record must carry a url or a payload. Only both being blank is rejected.
        require(url.isNotBlank() || jsonObject.isNotBlank()) { "RawData missing url and payload" }
        val item = RawData(
            url = url,
            json = jsonObject,
            hostApp = rawJson.get("hostApp").asString,
            timestamp = rawJson.get("timestamp").asLong,
            isParsed = rawJson.get("isParsed").asBoolean
        )
        val box = backup.store.rawBox
        // A duplicate must match timestamp, hostApp and url exactly (case-sensitive). The json
        // payload is then compared in memory among those hits.
        val query = box.query()
            .equal(RawData_.timestamp, item.timestamp)
            .equal(RawData_.hostApp, item.hostApp, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .equal(RawData_.url, item.url, QueryBuilder.StringOrder.CASE_SENSITIVE)
            .build()
        val duplicate = try {
            query.find().any { it.json == item.json }
        } finally {
            query.close()
        }
        if (duplicate) {
            skippedCount.element++
        } else {
            // id 0 makes the store assign a new id instead of reusing the id carried in the backup.
            box.put(item.copy(id = 0L))
            insertedCount.element++
        }
    }
}
