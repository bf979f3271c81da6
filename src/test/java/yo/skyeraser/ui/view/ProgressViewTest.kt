/*
 * Places a progress view over a clickable view and checks that its cancel button fires the cancel
 * event while every other touch on it is consumed without reaching the view beneath.
 */
package yo.skyeraser.ui.view

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class ProgressViewTest {
    @Test
    fun cancelButtonGetsItsTouchesAndTheRestIsSwallowed() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var under = 0
        var cancels = 0
        val root = FrameLayout(activity)
        root.addView(View(activity).apply { setOnClickListener { under++ } })
        val pv = ProgressView(activity)
        // 200 by 300 at (100, 120), covering part of the full-size view behind it.
        root.addView(pv, FrameLayout.LayoutParams(200, 300).apply { leftMargin = 100; topMargin = 120 })
        activity.setContentView(root)
        // Lets pending layout run before locations are read.
        shadowOf(Looper.getMainLooper()).idle()
        pv.setText("Saving")
        pv.cancelEvent.add { cancels++ }
        assertEquals("Saving", (pv.findViewById<View>(R.id.progress_text) as TextView).text.toString())
        val button = pv.findViewById<View>(R.id.cancel_button) as Button
        assertEquals("Cancel", button.text.toString())

        // taps in window coordinates, the window placed at (50, 70) on the screen
        val at = IntArray(2).also { button.getLocationInWindow(it) }
        fun tap(x: Float, y: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // Raw coordinates are shifted by (50, 70) and the local ones set back, so the button
            // is hit only if hit testing uses window coordinates rather than raw ones.
            val e = MotionEvent.obtain(0, 0, it, x + 50, y + 70, 0)
            e.offsetLocation(-50f, -70f)
            // Every tap, on the button or not, must be consumed by the window.
            assertTrue(activity.window.decorView.dispatchTouchEvent(e))
        }.also { shadowOf(Looper.getMainLooper()).idle() }
        tap(at[0] + button.width / 2f, at[1] + button.height / 2f)
        assertEquals(1, cancels)
        // Taps 20 pixels left of and above the button still land on the progress view, so no
        // cancel fires and the view below gets no click.
        tap(at[0] - 20f, at[1] + 1f)
        tap(at[0] + button.width / 2f, at[1] - 20f)
        assertEquals(1, cancels)
        assertEquals(0, under)

        pv.setCancelable(false)
        // Not cancelable hides the button with GONE.
        assertEquals(View.GONE, button.visibility)
    }
}
