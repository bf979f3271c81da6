/*
 * An error with an id for its kind and an optional message.
 */
package rs.lib.mp

class RsError(val id: String, val message: String?) {
    override fun toString(): String = "RsError($id, $message)"
}
