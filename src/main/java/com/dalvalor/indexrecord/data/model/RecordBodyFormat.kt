package com.dalvalor.indexrecord.data.model

import app.content.ContentFormat

/** How a record's body is written; [storageValue] is what UniversalRecord.contentFormat holds. */
enum class RecordBodyFormat(val storageValue: String) {
    PLAIN_TEXT("plain_text"),
    MARKDOWN("markdown"),
    MARKDOWN_MATH("markdown_math"),
    HTML("html");

    /** The syntax the body is parsed in; MARKDOWN_MATH is Markdown with formulas. */
    val renderingFormat: ContentFormat
        get() = when (this) {
            PLAIN_TEXT -> ContentFormat.PLAIN_TEXT
            MARKDOWN, MARKDOWN_MATH -> ContentFormat.MARKDOWN
            HTML -> ContentFormat.HTML
        }

    val enableMath: Boolean
        get() = this == MARKDOWN_MATH

    companion object {
        /** An unknown or empty value is read as plain text. */
        fun fromStorage(value: String?): RecordBodyFormat =
            entries.firstOrNull { it.storageValue == value } ?: PLAIN_TEXT
    }
}
