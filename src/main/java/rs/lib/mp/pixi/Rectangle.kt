/*
 * A rectangle kept as left, top, width and height; right and bottom are derived, so resizing keeps
 * the top-left corner in place.
 */
package rs.lib.mp.pixi

class Rectangle(private var x: Float, private var y: Float, private var width: Float, private var height: Float) {
    fun getX() = x

    fun getY() = y

    fun getRight() = x + width

    fun getBottom() = y + height

    fun setWidth(v: Float) {
        width = v
    }

    fun setHeight(v: Float) {
        height = v
    }
}
