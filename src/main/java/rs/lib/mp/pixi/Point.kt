/*
 * A mutable 2D point; set() changes both coordinates at once.
 */
package rs.lib.mp.pixi

class Point(var x: Float = 0f, var y: Float = 0f) {
    fun set(x: Float, y: Float) {
        this.x = x
        this.y = y
    }
}
