package com.dalvalor.indexrecord.data.model

/** How a record's body is written; [storageValue] is what UniversalRecord.contentFormat holds. */
enum class RecordBodyFormat(val storageValue: String) {
    PLAIN_TEXT("plain_text"),
    MARKDOWN("markdown"),
    MARKDOWN_MATH("markdown_math"),
    HTML("html");

    companion object {
        /** An unknown or empty value is read as plain text. */
        fun fromStorage(value: String?): RecordBodyFormat =
            entries.firstOrNull { it.storageValue == value } ?: PLAIN_TEXT
    }
}
