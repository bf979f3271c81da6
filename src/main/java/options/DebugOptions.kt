/*
 * Reads the debug flag from the "options" preferences; false when unset.
 */
package options

import android.content.Context
import core.AppContext

object DebugOptions {
    fun isEnabled(): Boolean = AppContext.getContext().getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("debug_enabled", false)
}
