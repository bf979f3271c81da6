// Stand-in for the engine's stage: the root of the scene graph on the GL thread. It renders its
// children each frame with a projection of the renderer's size and routes touches to them.
package rs.lib.mp.pixi

import a5.Signal
import android.content.res.Configuration

open class Stage(private val renderer: PixiRenderer) : GlContainer() {
    val onResize = Signal<Any>()
    private var touchTarget: GlDisplayObject? = null

    init {
        setStage(this)
        renderer.stage = this
        instance = this
    }

    override fun getRenderer(): PixiRenderer = renderer

    fun isPortraitOrientation(): Boolean = renderer.getHeight() >= renderer.getWidth()

    fun getOrientation(): Int =
        if (isPortraitOrientation()) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE

    fun setSize(w: Float, h: Float) {
        if (renderer.getWidth() == w && renderer.getHeight() == h) return
        renderer.setSize(w, h)
        onResize.dispatch(this)
    }

    /**
     * Renders one frame: stage coordinates map to clip space, y down.
     */
    fun renderFrame() {
        val w = renderer.getWidth()
        val h = renderer.getHeight()
        if (w == 0f || h == 0f) return
        val t = FloatArray(16)
        t[0] = 2f / w
        t[5] = -2f / h
        t[10] = 1f
        t[12] = -1f
        t[13] = 1f
        t[15] = 1f
        render(t)
    }

    /**
     * A down goes to the topmost interactive object under it, which then gets the moves and the up.
     * Returns the object that got the touch.
     */
    fun onTouch(e: MotionEvent): GlDisplayObject? {
        if (e.isDown()) touchTarget = findTouchTarget(e.getX(), e.getY())
        val target = touchTarget ?: return null
        target.motion(e)
        if (!e.isDown() && !e.isMove()) touchTarget = null
        return target
    }

    companion object {
        private var instance: Stage? = null

        /**
         * The stage of the GL thread.
         */
        fun getThreadInstance(): Stage? = instance
    }
}
