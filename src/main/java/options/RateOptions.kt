/*
 * Reads the rate_always_shown flag from the "options" preferences; false when unset.
 */
package options

import android.content.Context
import core.AppContext

object RateOptions {
    fun isAlwaysShown(): Boolean = AppContext.getContext().getSharedPreferences("options", Context.MODE_PRIVATE).getBoolean("rate_always_shown", false)
}
