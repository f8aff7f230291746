/*
 * Checks the results the parser registry gives other than a clean Success: Ignored for a URL no
 * parser claims, Failure for a body that does not parse, and Partial when some list entries are
 * rejected. Each test also checks the consumeRaw flag that goes with that result.
 */
package com.dalvalor.indexrecord.parser

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ParserRegistryTest {
    @Test
    fun aUrlNoParserHandlesIsIgnoredAndConsumed() {
        val result = capture("https://example.org/api/v1/items/3", """{"id":3}""", "org.example.app")
        assertTrue(result is ParseResult.Ignored)
        assertTrue(result.records.isEmpty())
        // An ignored capture is still marked consumed, even though it produced no record, while
        // Failure and Partial below leave consumeRaw false.
        assertTrue(result.consumeRaw)
    }

    @Test
    fun aMalformedBodyFailsWithADiagnosticOfItsParser() {
        // The body is cut off mid-object, so the zhihu parser fails. Its diagnostic is tagged with
        // the parser's name rather than an array index.
        val result = capture("https://www.zhihu.com/api/v4/answers/11", "{\"id\": 11, \"content\": ", "com.zhihu.android")
        assertTrue(result is ParseResult.Failure)
        assertEquals("zhihu", result.diagnostics.single().stage)
        assertFalse(result.consumeRaw)
    }

    @Test
    fun oneBadEntryGivesAPartialResultThatKeepsTheRest() {
        val result = capture(
            "https://interface3.music.163.com/eapi/v3/song/detail",
            """{"code":200,"songs":[{"id":5,"name":"Song","ar":[{"name":"Singer"}],"al":{"name":"LP"}},{"id":-1},7]}""",
            "com.netease.cloudmusic",
        )
        assertTrue(result is ParseResult.Partial)
        // Entry 1 (id -1) and entry 2 (the bare number 7) each give one diagnostic tagged with
        // their array index. Entry 0 still becomes a record whose body shows the album after 专辑：.
        assertEquals(listOf("netease.songs[1]", "netease.songs[2]"), result.diagnostics.map { it.stage })
        result.record("netease_song_5").assertShape("song", "Song", "Singer", "专辑：LP")
        assertFalse(result.consumeRaw)
    }
}
