/*
 * Groups a post id, an optional token and a capture time.
 */
package com.dalvalor.indexrecord.parser.reddit

internal data class RedditReadVisit(
    val postId: String,
    val token: String?,
    val captureTime: Long,
)
