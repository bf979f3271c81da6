/*
 * Represents a commenter, read from JSON by fromJson and written back to a JSON string by toJson.
 * Both cover the name, commenterHex and isModerator fields. When reading, missing strings decode
 * as empty and a missing flag decodes as false.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import json.JsonUtils

class Commenter {
    var isModerator: Boolean = false
    var name: String = ""
    var commenterHex: String = ""

    companion object {
        fun fromJson(json: JsonElement): Commenter {
            val result = Commenter()
            result.name = JsonUtils.getString(json, "name").orEmpty()
            result.commenterHex = JsonUtils.getString(json, "commenterHex").orEmpty()
            result.isModerator = JsonUtils.getBoolean(json, "isModerator", false)
            return result
        }
    }

    constructor()

    /**
     * Sets only the name; commenterHex stays empty and isModerator stays false.
     */
    constructor(name: String) {
        this.name = name
    }

    /**
     * Builds a JSON string; isModerator is written through putBoolean with a false default,
     * unlike the plain putString calls for name and commenterHex.
     */
    fun toJson(): String {
        return buildMap<String, JsonElement> {
            JsonUtils.putString(this, "name", name)
            JsonUtils.putString(this, "commenterHex", commenterHex)
            JsonUtils.putBoolean(this, "isModerator", isModerator, false)
        }.let { JsonUtils.toJsonString(JsonObject(it)) }
    }
}
