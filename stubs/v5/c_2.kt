// Stand-in for the engine's UI manager: the screen's dpi scale, the UI style and the key handler.
package v5

import core.AppContext
import rs.lib.gl.ui.UiStyle

open class c_2 {
    val dpiScale: Float = AppContext.getContext().resources.displayMetrics.density
    private val uiStyle = UiStyle()
    private val keyHandler = rs.lib.gl.ui.v_2()

    fun getUiStyle(): UiStyle? = uiStyle

    /**
     * The handler of key events that no listener consumed.
     */
    fun d(): Any = keyHandler
}
