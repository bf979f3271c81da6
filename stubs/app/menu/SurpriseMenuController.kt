// Stand-in for the surprise menu: a plain screen that says whether the sky is cloudy now.
package app.menu

import app.screen.ScreenActivity
import i18n.Localization

class SurpriseMenuController(private val controller: OverflowMenuController) {
    fun open() {
        val text = if (controller.isCloudy()) "cloudy" else "not cloudy"
        ScreenActivity.start(controller.mainActivity, Localization.translate("Surprise"), text)
    }
}
