/*
 * Starts the alarm list screen from any context, passing the translated "Alarms" title as an extra
 * of the starting intent.
 */
package yo.host.ui.alarm

import android.content.Context
import android.content.Intent
import app.screen.ScreenActivity
import i18n.Localization

/**
 * The alarm list screen.
 */
class AlarmListActivity : ScreenActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AlarmListActivity::class.java)
            intent.putExtra(EXTRA_TITLE, Localization.translate("Alarms"))
            context.startActivity(intent)
        }
    }
}
