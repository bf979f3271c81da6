package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class CommonResponse {
    var message: String? = null
    var success: Boolean = false

    companion object {
        fun fromJson(json: JsonObject): CommonResponse {
            return CommonResponse().apply {
                // Stays null when "message" is absent, unlike DeleteCommentResponse, which uses an
                // empty string.
                message = c_2.e(json, "message")
                // Absent "success" reads as failure.
                success = c_2.g(json, "success", false)
            }
        }
    }
}
