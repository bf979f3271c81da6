/*
 * Decodes a generic reply with a message and a success flag. message stays null when absent, and
 * success defaults to false.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class CommonResponse {
    var message: String? = null
    var success: Boolean = false

    companion object {
        fun fromJson(json: JsonObject): CommonResponse {
            return CommonResponse().apply {
                message = JsonUtils.getString(json, "message")
                success = JsonUtils.getBoolean(json, "success", false)
            }
        }
    }
}
