package com.dalvalor.indexrecord.parser.x

import com.google.gson.JsonObject

/**
 * X（Twitter）广告 / 推荐注入识别，面向 GraphQL 数据（同时兼容 camelCase 与 snake_case 字段）：
 * 1. promotedMetadata / promoted_metadata 非空 → 赞助内容。
 * 2. entryId/entry_id 以 "promoted-" 开头 → promoted tweet 的 timeline 条目。
 * 3. client_event_info.component 带 "promoted"，或 details.timelines_details.injection_type 带 "promoted"
 *    → 注入的推广内容。
 */
object XAdFilter {

    fun isPromoted(obj: JsonObject): Boolean {
        // X 一方 sponsor：promoted_metadata 节点。
        for (key in listOf("promotedMetadata", "promoted_metadata")) {
            val node = obj.get(key)
            // A key holding JSON null does not count, but any other value does, even an empty
            // object or false.
            if (node != null && !node.isJsonNull) return true
        }

        // timeline 条目 entryId 带 "promoted-" 前缀。
        val entryId = XUtils.safeString(obj, "entryId")
            .ifBlank { XUtils.safeString(obj, "entry_id") }
        // This prefix match is case-sensitive, unlike the two checks below. A non-blank entryId is
        // used and entry_id is ignored.
        if (entryId.startsWith("promoted-")) return true

        // client_event_info 里的 component / injection_type 带 promoted。
        val clientEventInfo = XUtils.safeJsonObject(obj, "client_event_info")
            ?: XUtils.safeJsonObject(obj, "clientEventInfo")
            ?: return false

        val component = XUtils.safeString(clientEventInfo, "component")
        val details = XUtils.safeJsonObject(clientEventInfo, "details")
        val timelinesDetails = details?.let {
            XUtils.safeJsonObject(it, "timelines_details")
                ?: XUtils.safeJsonObject(it, "timelinesDetails")
        }
        val injectionType = timelinesDetails?.let {
            XUtils.safeString(it, "injection_type")
                .ifBlank { XUtils.safeString(it, "injectionType") }
        }.orEmpty()

        // Both checks match a substring anywhere in the value, ignoring case. When details or
        // timelines_details is missing, injectionType is empty and only component decides.
        return component.contains("promoted", ignoreCase = true) ||
            injectionType.contains("promoted", ignoreCase = true)
    }
}
