package dialog

import android.app.Dialog
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.menu.MainFragment
import i18n.Localization

/**
 * Offers a feature for a few trial days: a preview image, title, text, the days left and a trial
 * button.
 */
class TrialDialog(fragment: MainFragment, title: String, text: String, private val trialDays: Int) : Dialog(fragment.requireActivity()) {
    private val imageView: ImageView
    private val daysView: TextView
    private val trialButton: Button
    private var onTrial: (() -> Unit)? = null

    init {
        val context = fragment.requireActivity()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        imageView = ImageView(context)
        imageView.adjustViewBounds = true
        layout.addView(imageView)
        val titleView = TextView(context)
        titleView.text = title
        titleView.textSize = 20f
        layout.addView(titleView)
        val textView = TextView(context)
        textView.text = text
        layout.addView(textView)
        daysView = TextView(context)
        layout.addView(daysView)
        trialButton = Button(context)
        trialButton.text = Localization.translate("Try")
        trialButton.setOnClickListener {
            dismiss()
            onTrial?.invoke()
        }
        layout.addView(trialButton)
        setContentView(layout)
    }

    fun setImageResource(id: Int) {
        imageView.setImageResource(id)
    }

    /**
     * The url of a newer preview image: nothing is fetched, the resource image stays.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setImageUrl(url: String, lang: String) {
    }

    /**
     * Whether a tap outside closes the dialog; the back button always does.
     */
    fun setCloseable(closeable: Boolean) {
        setCanceledOnTouchOutside(closeable)
    }

    fun setDaysLeft(daysLeft: Int) {
        daysView.text = Localization.format(Localization.translate("Days left: {0} of {1}"), "" + daysLeft, "" + trialDays)
    }

    fun disableTrial() {
        trialButton.isEnabled = false
    }

    fun setOnTrialListener(listener: () -> Unit) {
        onTrial = listener
    }
}
