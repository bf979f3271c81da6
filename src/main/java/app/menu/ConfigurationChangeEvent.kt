package app.menu

import android.content.res.Configuration
import rs.lib.mp.event.Event

/**
 * Tells that the activity's configuration changed; carries the new configuration.
 */
class ConfigurationChangeEvent(val configuration: Configuration) : Event()
