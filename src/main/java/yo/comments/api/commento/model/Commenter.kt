package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

import w5.c_2

class Commenter {
    var isModerator: Boolean = false
    var name: String = ""
    var commenterHex: String = ""

    companion object {
        /**
         * Missing fields become empty strings or false.
         */
        fun fromJson(json: JsonElement): Commenter {
            val result = Commenter()
            result.name = c_2.e(json, "name").orEmpty()
            result.commenterHex = c_2.e(json, "commenterHex").orEmpty()
            result.isModerator = c_2.g(json, "isModerator", false)
            return result
        }
    }

    constructor()

    constructor(name: String) {
        this.name = name
    }

    /**
     * Builds a JSON string; isModerator is written through F with a false default, unlike the
     * plain C calls for name and commenterHex.
     */
    fun toJson(): String {
        return buildMap<String, JsonElement> {
            c_2.C(this, "name", name)
            c_2.C(this, "commenterHex", commenterHex)
            c_2.F(this, "isModerator", isModerator, false)
        }.let { c_2.a(JsonObject(it)) }
    }
}
