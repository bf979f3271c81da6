/*
 * Reads and writes app options in the "options" preferences file, opened through the app context
 * on each access. Writes use apply(), so they are stored in the background.
 */
package options

import android.content.Context
import android.content.SharedPreferences
import core.AppContext

object GeneralOptions {
    private val prefs: SharedPreferences
        get() = AppContext.getContext().getSharedPreferences("options", Context.MODE_PRIVATE)

    fun isRateTapped(): Boolean = prefs.getBoolean("rate_tapped", false)

    fun markRateTapped() {
        prefs.edit().putBoolean("rate_tapped", true).apply()
    }

    /**
     * 0 when never set.
     */
    fun getRadarTrialStart(): Long = prefs.getLong("radar_trial_start", 0L)

    fun setRadarTrialStart(time: Long) {
        prefs.edit().putLong("radar_trial_start", time).apply()
    }

    /**
     * 3 when never set.
     */
    fun getRadarDaysLeft(): Int = prefs.getInt("radar_days_left", 3)

    fun setRadarDaysLeft(days: Int) {
        prefs.edit().putInt("radar_days_left", days).apply()
    }
}
