/*
 * Runs a RecordLookup and passes each result through copy(). The lookup's kind must match the
 * argument type, or the casts throw.
 */
package app.observe

import com.dalvalor.indexrecord.data.model.UniversalRecord

fun copyRecords(lookup: RecordLookup, list: List<String>): ArrayList<UniversalRecord> {
    return (lookup(list) as Iterable<UniversalRecord>).mapTo(ArrayList()) { it.copy() }
}

fun copyRecord(lookup: RecordLookup, string: String): UniversalRecord? {
    return (lookup(string) as UniversalRecord?)?.copy()
}
