/*
 * Removes a dotted prefix from a class name only at a segment boundary: prefix a.b turns a.b.C
 * into C, and turns the prefix itself into an empty name.
 */
package app.core

import app.names.ClassName

/**
 * 按包边界移除名称前缀；不在前缀之下的值返回原值。
 */
fun ClassName.stripPrefix(prefix: ClassName): ClassName {
    val v = name
    val p = prefix.name
    val belongsUnderPrefix =
        this == prefix ||
            p.isEmpty() ||
            (v.value.startsWith(p.value) && v.value[p.value.length] == '.')
    if (!belongsUnderPrefix) return this
    if (p.isEmpty()) return this
    return when {
        this == prefix -> ClassName.EMPTY
        else -> ClassName(v.value.substring(p.value.length + 1))
    }
}
