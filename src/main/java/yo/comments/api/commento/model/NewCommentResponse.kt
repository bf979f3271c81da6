package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class NewCommentResponse {
    var success: Boolean = false
    var state: String = ""
    var html: String = ""
    var commentHex: String = ""

    companion object {
        fun fromJson(json: JsonObject): NewCommentResponse {
            val result = NewCommentResponse()
            // All string fields fall back to empty and success to false, so check success before
            // trusting commentHex.
            result.state = c_2.e(json, "state").orEmpty()
            result.success = c_2.g(json, "success", false)
            result.html = c_2.e(json, "html").orEmpty()
            result.commentHex = c_2.e(json, "commentHex").orEmpty()
            return result
        }
    }
}
