package coolapk

import app.stats.JsonFieldReader
import com.google.gson.JsonObject

/** Coolapk fields of a record's extra metadata: the device the post was sent from. */
class CoolapkMetadata(values: JsonObject) {
    val deviceTitle: String = JsonFieldReader.readString(values, "device_title")
    val topic: String = JsonFieldReader.readString(values, "ttitle")
    val subtitle: String = JsonFieldReader.readString(values, "subtitle")
}
