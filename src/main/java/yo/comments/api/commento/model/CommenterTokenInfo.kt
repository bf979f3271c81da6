/*
 * Wraps a commenter token and renders it as a one-key JSON object under commenterToken.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

data class CommenterTokenInfo(val token: String) {
    fun toJson(): JsonObject {
        return mapOf(
            "commenterToken" to JsonPrimitive(token),
        ).let { JsonObject(it) }
    }
}
