// Stand-in for the engine's app stage: builds its font and UI managers and carries key events.
package yo.lib.mp.gl.core

import a5.Signal
import k6.a_2
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.e0_2

abstract class b_2(renderer: PixiRenderer) : e0_2(renderer) {
    val onKey = Signal<a_2>()
    val fontManager: c6.b_2 = doCreateFontManager()
    val uiManager: v5.c_2 = doCreateUiManager()

    protected abstract fun doCreateFontManager(): c6.b_2

    protected abstract fun doCreateUiManager(): v5.c_2
}
