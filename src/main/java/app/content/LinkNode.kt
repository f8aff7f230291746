/*
 * Node for a link that keeps its destination string as a property.
 */
package app.content

class LinkNode(val destination: String, text: String?) : Node()
