package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class DeleteCommentResponse {
    var success: Boolean = false
    var message: String = ""

    companion object {
        fun fromJson(json: JsonObject): DeleteCommentResponse {
            return DeleteCommentResponse().apply {
                // Absent "success" is treated as failure.
                success = c_2.g(json, "success", false)
                // A missing message becomes an empty string, so message is never null here.
                message = c_2.e(json, "message").orEmpty()
            }
        }
    }
}
