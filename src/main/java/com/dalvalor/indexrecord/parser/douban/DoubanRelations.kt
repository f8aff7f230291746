package com.dalvalor.indexrecord.parser.douban

import com.google.gson.JsonParser

/**
 * Holds helpers for Douban subject data: merging stored extra-metadata JSON, and a fixed lookup of
 * sample subject titles.
 */
object DoubanRelations {
    /**
     * 合并条目 extra，新值优先，但新值在语义上为空且已有该字段时保留已有的值。
     */
    fun mergeSubjectExtra(
        existingExtra: String,
        newExtra: String,
    ): String {
        if (existingExtra.isBlank()) return newExtra
        if (newExtra.isBlank()) return existingExtra
        return try {
            val mergedObj = JsonParser.parseString(existingExtra).asJsonObject
            JsonParser.parseString(newExtra).asJsonObject.entrySet().forEach { (k, v) ->
                val isMeaningful =
                    when {
                        v.isJsonNull -> false
                        v.isJsonPrimitive ->
                            with(v.asJsonPrimitive) {
                                // Strings count when non-blank, booleans always count, and numbers
                                // count only when above zero. For example, existing
                                // {"rating":7.5,"title":"A"} merged with
                                // {"rating":0,"title":"","year":2020} keeps 7.5 and "A" and adds
                                // year.
                                if (isString) asString.isNotBlank() else !isNumber || asDouble > 0
                            }

                        v.isJsonArray -> v.asJsonArray.size() > 0
                        else -> !v.isJsonObject || v.asJsonObject.size() > 0
                    }
                if (isMeaningful || !mergedObj.has(k)) mergedObj.add(k, v)
            }
            mergedObj.toString()
        } catch (_: Exception) {
            // If either side is not a JSON object, the new extra is returned as is.
            newExtra.ifBlank { existingExtra }
        }
    }

    /**
     * Ids outside the four listed give an empty string.
     */
    fun sampleSubjectTitle(subjectId: String): String =
        when (subjectId) {
            "26817171" -> "塞尔达传说 旷野之息"
            "35282427" -> "One Last Kiss"
            "1292722" -> "泰坦尼克号"
            "1007305" -> "红楼梦"
            else -> ""
        }
}
