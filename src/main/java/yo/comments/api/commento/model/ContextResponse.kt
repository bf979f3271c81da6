/*
 * Decodes the hex and position of a root parent comment, along with a success flag.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class ContextResponse {
    var success: Boolean = false
    var rootParentHex: String = ""
    /**
     * -1 marks an unknown position, both before decoding and when the JSON lacks
     * rootParentPosition. A missing rootParentHex decodes as empty.
     */
    var rootParentPosition: Int = -1

    companion object {
        fun fromJson(json: JsonObject): ContextResponse {
            val result = ContextResponse()
            result.rootParentHex = JsonUtils.getString(json, "rootParentHex").orEmpty()
            result.rootParentPosition = JsonUtils.getInt(json, "rootParentPosition", -1)
            result.success = JsonUtils.getBoolean(json, "success", false)
            return result
        }
    }
}
