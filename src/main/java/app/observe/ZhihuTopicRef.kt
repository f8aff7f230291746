/*
 * Holds a topic reference as a plain id and name pair.
 */
package app.observe

data class ZhihuTopicRef(val id: String, val name: String)
