/*
 * Holds one comment decoded from a JSON object. fromJson reads each field through JsonUtils and
 * falls back to false, zero or an empty string when a key is absent. The three-argument
 * constructor fills only the commenter, comment and markdown fields and leaves the rest at their
 * defaults.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonElement

import json.JsonUtils

class Comment {
    var deleted: Boolean = false
    var direction: Int = 0
    var repliesCount: Int = 0
    var score: Int = 0
    var commenterHex: String = ""
    var commentHex: String = ""
    var parentHex: String = ROOT_PARENT_HEX
    var markdown: String = ""
    var html: String = ""
    var creationDate: String = ""

    val isRoot: Boolean
        get() = ROOT_PARENT_HEX == parentHex

    companion object {
        const val ROOT_PARENT_HEX: String = "root"

        fun fromJson(json: JsonElement): Comment {
            val result = Comment()
            result.repliesCount = JsonUtils.getInt(json, "repliesCount", 0)
            result.deleted = JsonUtils.getBoolean(json, "deleted", false)
            result.direction = JsonUtils.getInt(json, "direction", 0)
            result.creationDate = JsonUtils.getString(json, "creationDate").orEmpty()
            result.score = JsonUtils.getInt(json, "score", 0)
            result.html = JsonUtils.getString(json, "html").orEmpty()
            result.markdown = JsonUtils.getString(json, "markdown").orEmpty()
            // When getString returns null, parentHex becomes ROOT_PARENT_HEX rather than an empty
            // string. So isRoot is true both for an absent key and for the literal value root.
            result.parentHex = JsonUtils.getString(json, "parentHex") ?: ROOT_PARENT_HEX
            result.commentHex = JsonUtils.getString(json, "commentHex").orEmpty()
            result.commenterHex = JsonUtils.getString(json, "commenterHex").orEmpty()
            return result
        }
    }

    constructor()

    /**
     * The message is stored as markdown; html stays empty, and parentHex keeps its root default.
     */
    constructor(commenterHex: String, commentHex: String, message: String) {
        this.commenterHex = commenterHex
        this.commentHex = commentHex
        this.markdown = message
    }
}
