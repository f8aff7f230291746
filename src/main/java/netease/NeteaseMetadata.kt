package netease

import app.stats.JsonFieldReader
import com.google.gson.JsonObject

/** NetEase Cloud Music fields of a record's extra metadata: where the comment was sent from. */
class NeteaseMetadata(values: JsonObject) {
    val ipLocation: String = JsonFieldReader.readString(values, "ip_location")
    val songName: String = JsonFieldReader.readString(values, "song_name")
    val artistName: String = JsonFieldReader.readString(values, "artist_name")
    val duration: Long? = JsonFieldReader.getNonNegativeLong(values, "duration")
}
