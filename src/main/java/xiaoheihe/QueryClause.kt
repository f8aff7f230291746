package xiaoheihe

import app.stats.JsonFieldReader
import com.google.gson.JsonObject

/** Xiaoheihe fields of a record's extra metadata that the detail statistics show. */
class QueryClause(values: JsonObject) {
    val ipLocation: String = JsonFieldReader.readString(values, "ip_location")
    val batteryCount: Long? = JsonFieldReader.getNonNegativeLong(values, "battery_count")
}
