/*
 * Decodes a page of comments. fromJson copies the moderator flag, the total count and the page
 * number, then builds the comment list and a map of commenters keyed by the keys of the JSON
 * commenters object.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class CommentListResponse {
    var isModerator: Boolean = false
    var page: Int = 0
    var totalCount: Int = 0
    var commenters: Map<String, Commenter> = emptyMap()
    var comments: List<Comment> = emptyList()

    companion object {
        fun fromJson(json: JsonObject): CommentListResponse {
            val result = CommentListResponse()
            result.isModerator = JsonUtils.getBoolean(json, "isModerator", result.isModerator)
            // The field is filled from the key totalComments, not totalCount.
            result.totalCount = JsonUtils.getInt(json, "totalComments", 0)
            result.page = JsonUtils.getInt(json, "page", 0)

            result.comments = buildList {
                // A missing comments array leaves the list empty rather than failing.
                JsonUtils.getArray(json, "comments")?.forEach { comment ->
                    add(Comment.fromJson(comment))
                }
            }

            result.commenters = buildMap {
                val commentersJson = JsonUtils.getObject(json, "commenters")
                commentersJson?.keys?.forEach { key ->
                    val commenter = JsonUtils.getObject(commentersJson, key) ?: return@forEach
                    put(key, Commenter.fromJson(commenter))
                }
            }

            return result
        }
    }
}
