/*
 * Hosts the main screen fragment and passes configuration changes and key presses on. Localization
 * hears of a locale change only when the first locale differs from the last one seen, while
 * onConfigurationChange listeners hear of every change.
 */
package yo.activity

import a5.Signal
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.FragmentActivity
import app.menu.ConfigurationChangeEvent
import app.menu.MainFragment
import i18n.Localization
import rs.lib.mp.event.Event
import yo.app.R
import java.util.Locale

class MainActivity : FragmentActivity() {
    val onConfigurationChange = Signal<Event>()
    private var locale: Locale? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)
        // Remembered so that onConfigurationChanged can tell a locale change from any other
        // change.
        locale = ConfigurationCompat.getLocales(resources.configuration)[0]
        // After recreation the fragment manager restores the fragment, so it is added only on a
        // fresh start.
        if (supportFragmentManager.findFragmentById(R.id.main_content) == null) {
            supportFragmentManager.beginTransaction().add(R.id.main_content, MainFragment()).commit()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val newLocale = ConfigurationCompat.getLocales(newConfig)[0]
        if (newLocale != locale) {
            locale = newLocale
            Localization.onLocaleChange()
        }
        onConfigurationChange.dispatch(ConfigurationChangeEvent(newConfig))
    }

    /**
     * Keys go to the main screen's stage first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.main_content) as? MainFragment
        // The fragment must be attached before its stage is asked; when the stage takes the key,
        // the default handling is skipped.
        if (fragment != null && fragment.isAdded && fragment.getStage().onKeyEvent(event, keyCode.toLong())) return true
        return super.onKeyDown(keyCode, event)
    }
}
