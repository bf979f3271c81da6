// Stand-in for the engine's app stage: builds its font and UI managers and carries key events.
package yo.lib.mp.gl.core

import a5.Signal
import k6.StageKeyEvent
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Stage

abstract class YoStage(renderer: PixiRenderer) : Stage(renderer) {
    val onKey = Signal<StageKeyEvent>()
    val fontManager: c6.FontManager = doCreateFontManager()
    val uiManager: v5.UiManager = doCreateUiManager()

    protected abstract fun doCreateFontManager(): c6.FontManager

    protected abstract fun doCreateUiManager(): v5.UiManager
}
