// Stand-in for the engine's scene graph: a display object with stage hooks, a render hook each
// frame and touch handling. It draws nothing by itself.
package rs.lib.mp.pixi

import core.Threads
import gl.Shader
import rs.lib.mp.thread.ThreadController

open class GlDisplayObject {
    var name: String? = null
    var parent: GlContainer? = null
        internal set
    var x = 0f
    var y = 0f
    var shader: Shader? = null

    /**
     * Colour multipliers (r, g, b, a) and offsets applied to what the object draws.
     */
    var colorTransform = floatArrayOf(1f, 1f, 1f, 1f, 0f, 0f, 0f, 0f)
    var isDisposed = false
        private set
    private var visible = true
    private var interactive = false
    private var hitRect: Rectangle? = null
    private var stage: Stage? = null
    private var renderer: PixiRenderer? = null
    private var glInitialized = false

    fun setVisible(value: Boolean) {
        visible = value
    }

    fun setInteractive(value: Boolean) {
        interactive = value
    }

    fun getHitRect(): Rectangle? = hitRect

    fun setHitRect(value: Rectangle?) {
        hitRect = value
    }

    fun requestColorTransform(): FloatArray = colorTransform

    fun getStage(): Stage? = stage

    /**
     * The renderer of the stage the object is or was last on.
     */
    open fun getRenderer(): PixiRenderer = checkNotNull(renderer) { "$name was never on a stage" }

    fun isGlInitialized(): Boolean = glInitialized

    val threadController: ThreadController
        get() = Threads.main

    /**
     * Runs doInit() once; the first frame calls it if nothing did before.
     */
    internal fun ensureInit() {
        if (glInitialized) return
        glInitialized = true
        doInit()
    }

    fun localToGlobal(p: Point, out: Point = Point()): Point {
        var o: GlDisplayObject? = this
        var px = p.x
        var py = p.y
        while (o != null) {
            px += o.x
            py += o.y
            o = o.parent
        }
        out.set(px, py)
        return out
    }

    fun globalToLocal(p: Point, out: Point = Point()): Point {
        val origin = localToGlobal(Point())
        out.set(p.x - origin.x, p.y - origin.y)
        return out
    }

    internal open fun setStage(value: Stage?) {
        if (stage == value) return
        if (value == null) {
            doStageRemoved()
            stage = null
        } else {
            stage = value
            renderer = value.getRenderer()
            doStageAdded()
        }
    }

    /**
     * Called by the stage each frame: doInit() before the first frame, then doRender().
     */
    open fun render(transform: FloatArray) {
        if (!visible || isDisposed) return
        ensureInit()
        val t = transform.copyOf()
        t[12] += x * transform[0]
        t[13] += y * transform[5]
        doRender(t)
    }

    /**
     * The object that takes a touch at this global point: an interactive object whose hit rect,
     * if it has one, holds the point.
     */
    internal open fun findTouchTarget(gx: Float, gy: Float): GlDisplayObject? {
        if (!visible || !interactive) return null
        val rect = hitRect ?: return this
        val p = globalToLocal(Point(gx, gy))
        val inside = p.x >= rect.getX() && p.x <= rect.getRight() && p.y >= rect.getY() && p.y <= rect.getBottom()
        return if (inside) this else null
    }

    internal fun motion(e: MotionEvent) {
        doMotion(e)
    }

    open fun dispose() {
        if (isDisposed) return
        parent?.removeChild(this)
        doDispose()
        isDisposed = true
    }

    protected open fun doInit() {
    }

    protected open fun doRender(transform: FloatArray) {
    }

    protected open fun doMotion(e: MotionEvent) {
    }

    protected open fun doStageAdded() {
    }

    protected open fun doStageRemoved() {
    }

    protected open fun doDispose() {
    }
}
