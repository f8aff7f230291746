package hupu

import app.stats.JsonFieldReader
import com.google.gson.JsonObject

/** Hupu fields of a record's extra metadata: where the post was sent from. */
class HupuMetadata(values: JsonObject) {
    val ipLocation: String = JsonFieldReader.readString(values, "location")
}
