// Stand-in for the engine's layout container: a container with a size (NaN until laid out), a
// clip rect, layout on apply() after invalidate(), and play / visible states handed to its content.
package rs.lib.mp.gl.display

import rs.lib.mp.pixi.GlContainer
import rs.lib.mp.pixi.Rectangle

open class LayoutContainer : GlContainer() {
    var width = Float.NaN
        private set
    var height = Float.NaN
        private set
    var clipRect: Rectangle? = null
    private var contentPlay = false
    private var contentVisible = true
    private var invalid = true

    val isContentPlay: Boolean
        get() = contentPlay

    val isContentVisible: Boolean
        get() = contentVisible

    fun setSize(w: Float, h: Float) {
        if (width == w && height == h) return
        width = w
        height = h
        invalidate()
        apply()
    }

    fun setContentPlay(value: Boolean) {
        if (contentPlay == value) return
        contentPlay = value
        doContentPlay(value)
    }

    fun setContentVisible(value: Boolean) {
        if (contentVisible == value) return
        contentVisible = value
        doContentVisible(value)
    }

    fun invalidate() {
        invalid = true
    }

    /**
     * Lays the content out if it was invalidated since the last layout.
     */
    fun apply() {
        if (!invalid) return
        invalid = false
        doLayout()
    }

    protected open fun doLayout() {
    }

    protected open fun doContentPlay(isPlay: Boolean) {
    }

    protected open fun doContentVisible(isVisible: Boolean) {
    }
}
