/*
 * Holds one subject's group of UniversalRecord entries as an IndexItem. equals, hashCode and
 * toString all use the five constructor fields, so items with equal values compare equal.
 */
package app.compose.list

import com.dalvalor.indexrecord.data.model.UniversalRecord

class InterestGroupListItem(
    val subjectKey: String,
    val subjectTitle: String,
    val typeLabel: String,
    val interests: List<UniversalRecord>,
    val firstId: Long,
) : IndexItem {
    /**
     * Only subjectKey and firstId feed the key: subjectKey "s1" and firstId 7 give
     * "interest_group_s1_7". Items that differ only in title, label or interests share a key.
     */
    override val key: String = "interest_group_${subjectKey}_$firstId"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InterestGroupListItem) return false
        return subjectKey == other.subjectKey &&
            subjectTitle == other.subjectTitle &&
            typeLabel == other.typeLabel &&
            interests == other.interests &&
            firstId == other.firstId
    }

    override fun hashCode(): Int {
        var result = subjectKey.hashCode()
        result = result * 31 + subjectTitle.hashCode()
        result = result * 31 + typeLabel.hashCode()
        result = result * 31 + interests.hashCode()
        return result * 31 + firstId.hashCode()
    }

    override fun toString(): String =
        "InterestGroupListItem(subjectKey=$subjectKey, subjectTitle=$subjectTitle, typeLabel=$typeLabel, " +
            "interests=$interests, firstId=$firstId)"
}
