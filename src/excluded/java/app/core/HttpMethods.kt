/*
 * Returns false only for exactly "GET" and "HEAD"; matching is case-sensitive.
 */
package app.core

fun permitsRequestBody(method: String): Boolean {
    return method != "GET" && method != "HEAD"
}
