// Stand-in for the engine's UI manager: the screen's dpi scale, the UI style and the key handler.
package v5

import core.AppContext
import rs.lib.gl.ui.KeyHandler
import rs.lib.gl.ui.UiStyle

open class UiManager {
    val dpiScale: Float = AppContext.getContext().resources.displayMetrics.density
    private val uiStyle = UiStyle()

    /**
     * The handler of key events that no listener consumed.
     */
    val keyHandler = KeyHandler()

    fun getUiStyle(): UiStyle? = uiStyle
}
