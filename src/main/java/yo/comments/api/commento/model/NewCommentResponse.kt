/*
 * Decodes the reply to posting a comment: the success flag, a state string, the rendered html and
 * the commentHex of the new comment.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class NewCommentResponse {
    var success: Boolean = false
    var state: String = ""
    var html: String = ""
    var commentHex: String = ""

    companion object {
        fun fromJson(json: JsonObject): NewCommentResponse {
            val result = NewCommentResponse()
            // Every string field decodes as empty when absent, so callers cannot tell a missing
            // state from an empty one.
            result.state = JsonUtils.getString(json, "state").orEmpty()
            result.success = JsonUtils.getBoolean(json, "success", false)
            result.html = JsonUtils.getString(json, "html").orEmpty()
            result.commentHex = JsonUtils.getString(json, "commentHex").orEmpty()
            return result
        }
    }
}
