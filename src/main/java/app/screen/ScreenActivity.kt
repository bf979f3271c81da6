/*
 * Shows a vertical column built in code: the title as both the window title and a large text line,
 * an optional text line, and a Close button that finishes the activity. The companion's start()
 * packs the title and text into the intent extras that onCreate reads back.
 */
package app.screen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import i18n.Localization

/**
 * A plain screen for the parts of the app whose content is not here: shows the title and the
 * text the caller hands it, and closes.
 */
open class ScreenActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(EXTRA_TITLE)
        setTitle(title)
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val titleView = TextView(this)
        titleView.text = title
        titleView.textSize = 22f
        layout.addView(titleView)
        // start() always puts this extra, even when it is null; in that case the text line is left
        // out.
        val text = intent.getStringExtra(EXTRA_TEXT)
        if (text != null) {
            val textView = TextView(this)
            textView.text = text
            layout.addView(textView)
        }
        val close = Button(this)
        close.text = Localization.translate("Close")
        close.setOnClickListener { finish() }
        layout.addView(close)
        setContentView(layout)
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_TEXT = "text"

        fun start(context: Context, title: String, text: String? = null) {
            val intent = Intent(context, ScreenActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_TEXT, text)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // When started from an Activity, the screen joins the caller's task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
