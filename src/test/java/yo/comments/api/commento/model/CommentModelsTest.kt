/*
 * Parses hand-written JSON through the comment API models' fromJson and checks that null, missing
 * or wrongly typed fields fall back to defaults instead of failing, and that toJson writes the
 * expected keys. Each check compares a whole list of fields, so one assertion covers several
 * values or every response type at once.
 */
package yo.comments.api.commento.model

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommentModelsTest {
    /**
     * Throws if the text is not a JSON object, so every fixture here must be one.
     */
    private fun obj(s: String) = Json.parseToJsonElement(s).jsonObject

    @Test
    fun fromJsonKeepsDefaultsForNullAbsentAndWrongKinds() {
        // The third comments entry is the bare number 7, yet it still yields a comment with an
        // empty hex, root status and score 0, while the non-object commenter "y" is dropped from
        // the map.
        val list = CommentListResponse.fromJson(obj("""{"isModerator":true,"totalComments":5,"page":2,
            "comments":[{"commentHex":"a","parentHex":null,"score":3,"deleted":true},{"parentHex":"a","score":"many"},7],
            "commenters":{"x":{"name":"N","commenterHex":"x","isModerator":true},"y":3}}"""))
        assertEquals(listOf(true, 5, 2), listOf(list.isModerator, list.totalCount, list.page))
        val c = list.comments
        assertEquals(listOf("a", "", ""), c.map { it.commentHex })
        // isRoot follows parentHex: null or absent gives true, and "a" gives false.
        assertEquals(listOf(true, false, true), c.map { it.isRoot })
        assertEquals(listOf(3, 0, 0), c.map { it.score })
        assertTrue(c[0].deleted)
        assertEquals(setOf("x"), list.commenters.keys)
        val x = list.commenters.getValue("x")
        assertEquals("""{"name":"N","commenterHex":"x","isModerator":true}""", x.toJson())
        // The expected strings show isModerator written only where it is true, while an empty
        // commenterHex is still written.
        assertEquals("""{"name":"q","commenterHex":""}""", Commenter("q").toJson())
        assertEquals("""{"commenterToken":"t"}""", CommenterTokenInfo("t").toJson().toString())
        // An array where commenters should be an object, and null for comments, both leave empty
        // collections and zero counts.
        val none = CommentListResponse.fromJson(obj("""{"comments":null,"commenters":[],"isModerator":null}"""))
        assertEquals(listOf(false, 0, 0, 0, 0), listOf(none.isModerator, none.totalCount, none.page, none.comments.size, none.commenters.size))

        assertNull(SelfResponse.fromJson(obj("""{"commenter":5}""")).commenter)
        // success defaults to true when the key is absent.
        assertTrue(SelfResponse.fromJson(obj("{}")).success)
        val self = SelfResponse.fromJson(obj("""{"commenter":{"name":"q"},"success":false}"""))
        assertEquals(listOf("q", false), listOf(self.commenter!!.name, self.success))

        // toString of the nested lists prints null as "null" and an empty string as nothing, so
        // the expected strings below tell the two apart.
        fun all(j: JsonObject) = listOf(
            CommonResponse.fromJson(j).run { listOf(success, message) },
            DeleteCommentResponse.fromJson(j).run { listOf(success, message) },
            NewCommentResponse.fromJson(j).run { listOf(success, state, html, commentHex) },
            NewTokenResponse.fromJson(j).run { listOf(success, commenterToken) },
            ContextResponse.fromJson(j).run { listOf(success, rootParentHex, rootParentPosition) }).toString()
        assertEquals("[[true, m], [true, m], [true, s, h, c], [true, t], [true, r, 4]]", all(obj("""{"success":true,"message":"m",
            "state":"s","html":"h","commentHex":"c","commenterToken":"t","rootParentHex":"r","rootParentPosition":4}""")))
        // With nulls and an object as state the types differ: CommonResponse and NewTokenResponse
        // keep null, the others give "", success becomes false, and rootParentPosition "x" gives
        // -1.
        assertEquals("[[false, null], [false, ], [false, , , ], [false, null], [false, , -1]]",
            all(obj("""{"success":null,"message":null,"state":{},"rootParentPosition":"x"}""")))
    }
}
