/*
 * ObjectBox entity holding raw JSON captured from a URL in a host app, stamped at construction and
 * flagged once parsed.
 */
package com.dalvalor.indexrecord.data.model

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class RawData(
    @Id var id: Long = 0,
    var url: String = "",
    var json: String = "",
    var hostApp: String = "",
    var timestamp: Long = System.currentTimeMillis(),
    var isParsed: Boolean = false // 标记是否已解析
)
