package bilibili

import app.stats.JsonFieldReader
import com.google.gson.JsonObject

/** Bilibili fields of a record's extra metadata that the detail statistics and search results show. */
class BilibiliMetadata(values: JsonObject) {
    val coinCount: Long? = JsonFieldReader.getNonNegativeLong(values, "coin")
    val danmakuCount: Long? = JsonFieldReader.getNonNegativeLong(values, "danmaku")
    val duration: Long? = JsonFieldReader.getNonNegativeLong(values, "duration")
}
