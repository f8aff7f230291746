package app.mapping

import com.dalvalor.indexrecord.data.model.DetailRecord
import com.dalvalor.indexrecord.data.model.RecordIdentity

/**
 * The record lookup of a question snapshot built before the store is read: it finds nothing, so the
 * question shows as passed in, with no stored answers. [kind] names the caller.
 */
class SnapshotTransform(val kind: Int) : (RecordIdentity) -> DetailRecord? {
    override fun invoke(identity: RecordIdentity): DetailRecord? = null
}
