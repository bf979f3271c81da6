/*
 * Decodes the reply that carries a new commenter token and a success flag.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class NewTokenResponse {
    /**
     * Stays null when the JSON has no commenterToken string. It must be checked before being
     * passed to CommenterTokenInfo, which takes a non-null token.
     */
    var commenterToken: String? = null
    var success: Boolean = false

    companion object {
        fun fromJson(json: JsonObject): NewTokenResponse {
            val result = NewTokenResponse()
            result.commenterToken = JsonUtils.getString(json, "commenterToken")
            result.success = JsonUtils.getBoolean(json, "success", false)
            return result
        }
    }
}
