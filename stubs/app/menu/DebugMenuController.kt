// Stand-in for the debug menu: a plain screen that shows the app's current location and clouds.
package app.menu

import app.MainApp
import app.screen.ScreenActivity
import core.AppContext

class DebugMenuController(private val app: MainApp) {
    fun show() {
        val clouds = app.getModel().getWeather().clouds
        ScreenActivity.start(AppContext.getContext(), "Debug", "location " + app.getModel().getLocation().getId() + ", clouds " + clouds)
    }
}
