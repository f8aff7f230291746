package app.compose.list

/** An entry of the home list: one record or a group of records; [key] keeps list keys apart. */
sealed interface IndexItem {
    val key: String
}

/** The home list's name for a group of Douban short reviews of one subject. */
typealias InterestGroupItem = InterestGroupListItem
