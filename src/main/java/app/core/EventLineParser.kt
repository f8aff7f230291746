/*
 * Turns one JSON journal line into a JournalEvent. The line must be an object with "v" equal to 1;
 * "t" and "h" are then read for every kind, and "k" picks which entry is built from the remaining
 * fields. Malformed JSON, a wrong version, an unknown kind or an unknown outcome code all give
 * null instead of throwing.
 */
package app.core

import app.diagnostics.CaptureEntry
import app.diagnostics.CaptureEvent
import app.diagnostics.CaptureOutcome
import app.diagnostics.DiagnosticNote
import app.diagnostics.FrameEntry
import app.diagnostics.HookFrame
import app.diagnostics.JournalEvent
import app.diagnostics.ReceivedEntry
import app.diagnostics.WrittenEntry
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Reads one journal line back: "recv", "cap" and "wr" as CaptureDiagnostics writes them, and "hook"
 * counter frames forwarded from the hooked app (hit, q, ct, eb, wf). Anything else gives null.
 */
object EventLineParser {
    /**
     * runCatching is inline, so the early returns inside it leave parseEventLine itself, and any
     * Gson exception becomes null.
     */
    fun parseEventLine(line: String): JournalEvent? = runCatching {
        val o = JsonParser.parseString(line).asJsonObject
        if (o.long("v") != 1L) return null
        val t = o.long("t")
        val h = o.text("h")
        when (o.text("k")) {
            "recv" -> ReceivedEntry(t, h, o.text("hv"))
            "wr" -> WrittenEntry(t, h, o.text("p"), o.long("n").toInt())
            "cap" -> {
                val notes = o.getAsJsonArray("d")?.map { it.asJsonArray.let { d -> DiagnosticNote(d[0].asString, d[1].asString) } }
                val outcome = CaptureOutcome.ofCode(o.long("o").toInt()) ?: return null
                CaptureEntry(CaptureEvent(t, h, o.text("hv"), outcome, o.long("n").toInt(), notes.orEmpty(), o.text("u")))
            }
            "hook" -> FrameEntry(HookFrame(t, h, o.long("hit"), o.long("q"), o.long("ct"), o.long("eb"), o.long("wf")))
            else -> null
        }
    }.getOrNull()

    /**
     * An absent or JSON-null key reads as 0 here and as an empty string in text; a non-numeric
     * string throws, which drops the whole line.
     */
    private fun JsonObject.long(key: String): Long = get(key)?.takeIf { it.isJsonPrimitive }?.asLong ?: 0L

    private fun JsonObject.text(key: String): String = get(key)?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
}
