// Stand-in for the engine's touch event, made from an Android MotionEvent in stage coordinates.
package rs.lib.mp.pixi

class MotionEvent(private val action: Int, private val x: Float, private val y: Float) {
    var consumed = false

    fun getX(): Float = x

    fun getY(): Float = y

    fun isDown(): Boolean = action == android.view.MotionEvent.ACTION_DOWN

    fun isMove(): Boolean = action == android.view.MotionEvent.ACTION_MOVE
}
