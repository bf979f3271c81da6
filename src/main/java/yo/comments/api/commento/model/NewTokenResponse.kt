package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class NewTokenResponse {
    var commenterToken: String? = null
    var success: Boolean = false

    companion object {
        fun fromJson(json: JsonObject): NewTokenResponse {
            val result = NewTokenResponse()
            // Stays null when the key is missing; success defaults to false.
            result.commenterToken = c_2.e(json, "commenterToken")
            result.success = c_2.g(json, "success", false)
            return result
        }
    }
}
