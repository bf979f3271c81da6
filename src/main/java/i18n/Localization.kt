package i18n

import android.text.TextUtils
import android.view.View
import a5.Signal
import rs.lib.mp.event.Event
import java.util.Locale

/**
 * UI text keyed by its English form. No translation data ships, so a key comes back as it is.
 */
object Localization {
    val onChange = Signal<Event>()

    val isRtl: Boolean
        get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    fun translate(key: String): String = key

    /**
     * Fills {0}, {1}, ... with the arguments.
     */
    fun format(text: String, vararg args: String): String {
        var result = text
        args.forEachIndexed { i, arg -> result = result.replace("{$i}", arg) }
        return result
    }

    /**
     * Tells the listeners that the locale changed, so they fetch their text again.
     */
    fun onLocaleChange() {
        onChange.dispatch(Event())
    }
}
