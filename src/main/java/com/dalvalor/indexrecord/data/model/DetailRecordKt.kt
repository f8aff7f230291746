/*
 * Provides read-only snapshot wrappers for lists and maps and the field-by-field mapping between
 * the UniversalRecord entity and DetailRecord.
 */
@file:JvmName("DetailRecordKt")

package com.dalvalor.indexrecord.data.model

import java.util.Collections
import java.util.LinkedHashMap

/**
 * toList takes a snapshot first, so later changes to the source do not show through the
 * unmodifiable view.
 */
internal fun <T> immutableList(values: Iterable<T>): List<T> = Collections.unmodifiableList(values.toList())

/**
 * The LinkedHashMap copy keeps the source's iteration order and detaches the result from the
 * source.
 */
internal fun <K, V> immutableMap(values: Map<K, V>): Map<K, V> = Collections.unmodifiableMap(LinkedHashMap(values))

/** The same wrappers, called on the collection. */
@JvmName("toImmutableList")
internal fun <T> Iterable<T>.immutableList(): List<T> = immutableList(this)

/**
 * Without JvmName these extensions would compile to the same static signatures as the top-level
 * functions above and clash.
 */
@JvmName("toImmutableMap")
internal fun <K, V> Map<K, V>.immutableMap(): Map<K, V> = immutableMap(this)

internal fun UniversalRecord.toDetailRecord(): DetailRecord = DetailRecord(
    id = id,
    platform = platform,
    recordType = recordType,
    sourceApp = sourceApp,
    platformId = platformId,
    title = title,
    content = content,
    authorId = authorId,
    authorName = authorName,
    authorAvatar = authorAvatar,
    sourceUrl = sourceUrl,
    parentId = parentId,
    publishTime = publishTime,
    captureTime = captureTime,
    extraMetadata = extraMetadata,
    contentFormat = contentFormat
)

/**
 * Accepts any RecordContent; a field added to the model must be added here and in toDetailRecord.
 */
internal fun RecordContent.toEntity(): UniversalRecord = UniversalRecord(
    id = id,
    platform = platform,
    recordType = recordType,
    sourceApp = sourceApp,
    platformId = platformId,
    title = title,
    content = content,
    authorId = authorId,
    authorName = authorName,
    authorAvatar = authorAvatar,
    sourceUrl = sourceUrl,
    parentId = parentId,
    publishTime = publishTime,
    captureTime = captureTime,
    extraMetadata = extraMetadata,
    contentFormat = contentFormat
)
