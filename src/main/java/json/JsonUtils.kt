package json

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull

/**
 * Lenient reads of JSON fields: a missing key, a JSON null, a value of another kind or a json
 * that is no object gives null or the default.
 */
object JsonUtils {
    private fun primitive(json: JsonElement?, key: String): JsonPrimitive? = (json as? JsonObject)?.get(key) as? JsonPrimitive

    fun getString(json: JsonElement?, key: String): String? = primitive(json, key)?.contentOrNull

    fun getBoolean(json: JsonElement?, key: String, default: Boolean): Boolean = primitive(json, key)?.booleanOrNull ?: default

    fun getInt(json: JsonElement?, key: String, default: Int): Int = primitive(json, key)?.intOrNull ?: default

    fun getArray(json: JsonElement?, key: String): JsonArray? = (json as? JsonObject)?.get(key) as? JsonArray

    fun getObject(json: JsonElement?, key: String): JsonObject? = (json as? JsonObject)?.get(key) as? JsonObject

    fun putString(map: MutableMap<String, JsonElement>, key: String, value: String) {
        map[key] = JsonPrimitive(value)
    }

    /**
     * Writes the value only when it differs from the default.
     */
    fun putBoolean(map: MutableMap<String, JsonElement>, key: String, value: Boolean, default: Boolean) {
        if (value != default) {
            map[key] = JsonPrimitive(value)
        }
    }

    fun toJsonString(json: JsonElement): String = json.toString()
}
