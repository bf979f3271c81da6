package app.restore

import app.Engine
import app.menu.LandscapeController
import rs.lib.gl.ui.HudReadConflict
import rs.lib.mp.thread.ThreadController
import yo.lib.mp.gl.core.YoStage

/**
 * The owner of the HUD: gives its controllers the stage, the landscape controller, the app and
 * the GL thread, and takes their redraw requests.
 */
interface HudHost {
    fun getStage(): YoStage?
    fun getLandscapeController(): LandscapeController
    fun getHudReadConflict(): HudReadConflict
    fun getApp(): Engine
    fun getThreadController(): ThreadController
    fun getOverlayCount(): Int
    fun invalidate()
}
