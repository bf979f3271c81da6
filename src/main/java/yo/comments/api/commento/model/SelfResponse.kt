package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class SelfResponse {
    var commenter: Commenter? = null
    /**
     * Defaults to true, unlike the other responses; a missing "success" key reads as success.
     */
    var success: Boolean = true

    companion object {
        fun fromJson(json: JsonObject): SelfResponse {
            val result = SelfResponse()
            // commenter stays null when the key is absent or not an object.
            c_2.a_5.l(json, "commenter")?.let { commenterJson ->
                result.commenter = Commenter.fromJson(commenterJson)
            }
            result.success = c_2.g(json, "success", true)
            return result
        }
    }
}
