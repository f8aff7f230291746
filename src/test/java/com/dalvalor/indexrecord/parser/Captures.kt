/*
 * Helpers for the parser tests. One wraps a hand-made capture in RawData with a fixed timestamp
 * and runs it through ParserRegistry; the others pick a record out of the result and assert on it.
 */
package com.dalvalor.indexrecord.parser

import com.dalvalor.indexrecord.data.model.RawData
import com.dalvalor.indexrecord.data.model.RecordIdentity
import com.dalvalor.indexrecord.data.model.RecordRelation
import com.dalvalor.indexrecord.data.model.UniversalRecord
import com.dalvalor.indexrecord.data.model.directRelation
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals

/** Runs one hand-made capture through the registry, as the capture processing does. */
fun capture(url: String, json: String, hostApp: String = ""): ParseResult =
    ParserRegistry.parseResult(RawData(url = url, json = json, hostApp = hostApp, timestamp = 1_000L), url)

/**
 * Fails unless exactly one record has this platform id.
 */
fun ParseResult.record(platformId: String): UniversalRecord = records.single { it.platformId == platformId }

/**
 * Reads extraMetadata as a JSON object; any other JSON fails here.
 */
fun UniversalRecord.meta(): JsonObject = JsonParser.parseString(extraMetadata).asJsonObject

/** Checks the kind, title, author and body of a record. */
fun UniversalRecord.assertShape(recordType: String, title: String, authorName: String, content: String) =
    assertEquals(listOf(recordType, title, authorName, content), listOf(this.recordType, this.title, this.authorName, this.content))

/**
 * Builds the expected relation from the record's own platform and the given parent id.
 */
fun UniversalRecord.assertRelation(expected: (RecordIdentity) -> RecordRelation, parentId: String) =
    assertEquals(expected(RecordIdentity.of(platform, parentId)), directRelation())
