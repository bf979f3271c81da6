// Stand-in for the engine's GL HUD button: an icon and a label, pressed and normal states and an
// action on release. Touches reach it through the stage.
package rs.lib.gl.ui

import a5.Signal
import rs.lib.mp.event.Event
import rs.lib.mp.gl.display.LayoutContainer
import rs.lib.mp.pixi.MotionEvent
import rs.lib.mp.pixi.Rectangle
import yo.lib.mp.gl.core.Core

class HudButton : LayoutContainer() {
    var autoSize = false
    val onAction = Signal<Event>()
    val onStateChange = Signal<Event>()
    private val label = TextField()
    private var state = STATE_NORMAL
    private var hudReadConflict: HudReadConflict? = null
    private var icon: Core.AtlasTexture? = null
    private var iconPlacement = ICON_PLACEMENT_START

    fun init() {
        setInteractive(true)
        setSize(BUTTON_WIDTH, BUTTON_HEIGHT)
        setHitRect(Rectangle(0f, 0f, BUTTON_WIDTH, BUTTON_HEIGHT))
    }

    fun getLabel(): TextField = label

    fun setHudReadConflict(value: HudReadConflict?) {
        hudReadConflict = value
    }

    fun setIconPlacement(value: Int) {
        iconPlacement = value
    }

    fun setIcon(value: Core.AtlasTexture) {
        icon = value
    }

    fun getState(): Int = state

    override fun doMotion(e: MotionEvent) {
        e.consumed = true
        if (e.isDown()) {
            setState(STATE_PRESSED)
        } else if (!e.isMove()) {
            setState(STATE_NORMAL)
            onAction.dispatch(Event())
        }
    }

    private fun setState(value: Int) {
        if (state == value) return
        state = value
        onStateChange.dispatch(Event())
    }

    companion object {
        const val STATE_NORMAL = 0
        const val STATE_PRESSED = 1
        const val ICON_PLACEMENT_START = 0
        private const val BUTTON_WIDTH = 200f
        private const val BUTTON_HEIGHT = 60f
    }
}
