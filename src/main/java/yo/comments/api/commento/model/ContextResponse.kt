package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import w5.c_2

class ContextResponse {
    var success: Boolean = false
    var rootParentHex: String = ""
    /**
     * -1 is the default when "rootParentPosition" is absent; callers should check success before
     * using this position.
     */
    var rootParentPosition: Int = -1

    companion object {
        fun fromJson(json: JsonObject): ContextResponse {
            val result = ContextResponse()
            // Empty string when "rootParentHex" is missing.
            result.rootParentHex = c_2.e(json, "rootParentHex").orEmpty()
            result.rootParentPosition = c_2.k(json, "rootParentPosition", -1)
            result.success = c_2.g(json, "success", false)
            return result
        }
    }
}
