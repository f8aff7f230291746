package app.search

/** 待处理的图片任务：图片 id + 所属记录 id + 图片 URL + 当前的三项分阶段状态。 */
data class PendingImageTask(
    val imageId: Long,
    val recordId: Long,
    val imageUrl: String,
    val downloadStatus: Int,
    val ocrStatus: Int,
    val vecStatus: Int,
)
