/*
 * Decodes the current commenter's details and a success flag.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class SelfResponse {
    var commenter: Commenter? = null
    /**
     * Unlike the other responses here, success defaults to true, both before decoding and when the
     * key is missing. Only an explicit false marks failure.
     */
    var success: Boolean = true

    companion object {
        fun fromJson(json: JsonObject): SelfResponse {
            val result = SelfResponse()
            // commenter stays null unless getObject finds a commenter object.
            JsonUtils.getObject(json, "commenter")?.let { commenterJson ->
                result.commenter = Commenter.fromJson(commenterJson)
            }
            result.success = JsonUtils.getBoolean(json, "success", true)
            return result
        }
    }
}
