/*
 * Decodes the reply to a delete request. Unlike CommonResponse, a missing message becomes an empty
 * string rather than null, and success defaults to false.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class DeleteCommentResponse {
    var success: Boolean = false
    var message: String = ""

    companion object {
        fun fromJson(json: JsonObject): DeleteCommentResponse {
            return DeleteCommentResponse().apply {
                success = JsonUtils.getBoolean(json, "success", false)
                message = JsonUtils.getString(json, "message").orEmpty()
            }
        }
    }
}
