// Stand-in for the upgrade (buy full version) screen: opens a plain screen.
package upgrade

import android.app.Activity
import app.screen.ScreenActivity

object UpgradeLauncher {
    fun open(activity: Activity, option: Boolean) {
        ScreenActivity.start(activity, "Upgrade")
    }
}
