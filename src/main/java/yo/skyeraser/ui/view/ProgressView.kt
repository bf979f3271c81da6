/*
 * Shows a full-size overlay with progress text and an optional cancel button, and blocks touches
 * from reaching the views beneath it. onInterceptTouchEvent claims every touch except those on the
 * button, and onTouchEvent and the touch listener then consume them. Pressing the button
 * dispatches cancelEvent with null. All cancelEvent listeners are removed on detach, so
 * subscribers must add themselves again after the view is reattached.
 */
package yo.skyeraser.ui.view

import a5.Signal
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import i18n.Localization
import yo.app.R

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), View.OnTouchListener {
    private lateinit var myProgressText: TextView
    private lateinit var myCancelButton: Button
    @JvmField
    var cancelEvent = Signal<Any?>()
    /**
     * Reused for each touch so hit-testing allocates nothing.
     */
    private val cancelButtonRect = Rect()

    init {
        // attachToRoot true adds the inflated views as children of this FrameLayout, which lets
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_progress, this, true)
        setOnTouchListener(this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.radar_grey_transparent))
        myProgressText = findViewById<View>(R.id.progress_text) as TextView
        myCancelButton = findViewById<View>(R.id.cancel_button) as Button
        myCancelButton.text = Localization.translate("Cancel")
        myCancelButton.isClickable = true
        myCancelButton.setOnClickListener { cancelEvent.dispatch(null) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelEvent.removeAll()
    }

    fun setCancelable(value: Boolean) {
        myCancelButton.visibility = if (value) View.VISIBLE else View.GONE
        // Installs the same listener again; init has already set one.
        myCancelButton.setOnClickListener { cancelEvent.dispatch(null) }
    }

    fun setText(value: String?) {
        myProgressText.text = value
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The drawing rect is in the button's own coordinates, and the next call shifts it into
        // this view's coordinates.
        myCancelButton.getDrawingRect(cancelButtonRect)
        offsetDescendantRectToMyCoords(myCancelButton, cancelButtonRect)
        // This view's coordinates on both sides; touches outside the button are swallowed, touches on
        // it reach the button.
        return !cancelButtonRect.contains(ev.x.toInt(), ev.y.toInt())
    }

    /**
     * Returning true consumes each event that reaches this view, so nothing behind the overlay
     * sees it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }


    /**
     * Also consumes the event, for touches delivered through the listener path.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return true
    }
}
