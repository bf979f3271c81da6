package hints

import android.content.Context
import core.AppContext

object HintController {
    /**
     * Records that the user has seen the menu, so its hint is not needed again.
     */
    fun onMenuShown() {
        AppContext.getContext().getSharedPreferences("hints", Context.MODE_PRIVATE).edit().putBoolean("menu_shown", true).apply()
    }
}
