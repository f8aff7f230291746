package app.search

/**
 * 一条记录的文本输入：标题、作者、正文、图片地址与元数据。
 */
data class RecordTextInput(
    val recordId: Long,
    val title: String,
    val author: String,
    val bodyText: String,
    val imageUrls: List<String>,
    val captureTime: Long,
    val platform: String,
    val recordType: String,
    val sourceApp: String,
)
