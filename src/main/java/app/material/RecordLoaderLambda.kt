package app.material

import app.observe.GlobalStoreHolder
import app.observe.PlatformStore
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.UniversalRecord_
import com.dalvalor.indexrecord.data.model.identity
import com.dalvalor.indexrecord.data.model.refreshCaptureRoles
import com.dalvalor.indexrecord.data.model.toDetailRecord
import io.objectbox.Box
import io.objectbox.query.QueryBuilder

/**
 * Store reads of the detail screens, selected by [kind], on [captured]. 10: the stored record of an
 * identity (a GlobalStoreHolder), as a DetailRecord or null; 11: the comments of a PlatformStore's
 * platform that reply to any of a set of identities.
 */
@Suppress("UNCHECKED_CAST")
class RecordLoaderLambda(
    @JvmField val kind: Int,
    @JvmField val captured: Any?,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        10 -> {
            val identity = p1 as RecordIdentity
            val builder = (captured as GlobalStoreHolder).store.boxFor(UniversalRecord::class.java).query()
            // All string matches in these queries are case-sensitive.
            val order = QueryBuilder.StringOrder.CASE_SENSITIVE
            val q = builder.equal(UniversalRecord_.platform, identity.platform, order)
                .`in`(UniversalRecord_.platformId, identity.storageIds().toTypedArray(), order)
                .build()
            // The query is closed even if findFirst throws. A miss returns null.
            try {
                val record = q.findFirst()
                if (record != null) record.toDetailRecord() else null
            } finally {
                q.close()
            }
        }

        else -> {
            @Suppress("UNCHECKED_CAST")
            val s0 = p1 as Set<RecordIdentity>
            val list = ArrayList<String>()
            for (identity in s0) {
                list.addAll(identity.storageIds())
            }
            // Storage ids from every identity are flattened and de-duplicated before being used in
            // the IN clause.
            val parentIds = list.distinct().toTypedArray()
            val store = captured as PlatformStore
            val builder = (store.box as Box<UniversalRecord>).query()
            val order = QueryBuilder.StringOrder.CASE_SENSITIVE
            val platform = store.platform
            val q2 = builder.equal(UniversalRecord_.platform, platform, order)
                .equal(UniversalRecord_.recordType, "comment", order)
                .`in`(UniversalRecord_.parentId, parentIds, order)
                .build()
            // The comment query is closed before any second query is opened.
            var entities: List<UniversalRecord> = try {
                q2.find()
            } finally {
                q2.close()
            }
            // Only for twitter, and only when comments were found, the records matching those
            // comments' storage ids are loaded and passed to refreshCaptureRoles.
            if (platform == "twitter" && entities.isNotEmpty()) {
                val list1 = ArrayList<String>()
                for (record in entities) {
                    list1.addAll(record.identity.storageIds())
                }
                val platformIds1 = list1.distinct().toTypedArray()
                val builder1 = (store.box as Box<UniversalRecord>).query()
                val order1 = QueryBuilder.StringOrder.CASE_SENSITIVE
                val q3 = builder1.equal(UniversalRecord_.platform, platform, order1)
                    .`in`(UniversalRecord_.platformId, platformIds1, order1)
                    .build()
                try {
                    val parents = q3.find()
                    entities = refreshCaptureRoles(entities, parents)
                } finally {
                    q3.close()
                }
            }
            entities
        }
    }
}
