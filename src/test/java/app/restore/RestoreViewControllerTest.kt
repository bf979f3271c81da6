/*
 * Checks the restore button that a landscape drag brings onto the stage. The button rests off
 * screen at x -300, moves to x 16 after a pan gesture, and slides back out ten seconds after the
 * gesture ends. Touches are sent to the fragment's root view as built motion events, and time is
 * advanced with RunApp.idle, so positions are read after fixed delays.
 */
package app.restore

import android.view.MotionEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.gl.ui.HudButton
import yo.app.RunApp
import yo.app.R

@RunWith(RobolectricTestRunner::class)
class RestoreViewControllerTest {
    /**
     * Fields are built per test instance, so each test launches its own activity. single()
     * requires exactly one HudButton on the stage.
     */
    private val activity = RunApp.start().get()
    private val fragment = RunApp.fragment(activity)
    private val root = fragment.requireView()
    private val button = fragment.getStage().children.filterIsInstance<HudButton>().single()

    private fun touch(action: Int, x: Float, y: Float) {
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    /**
     * Moves the touch by 30 px right and 20 px down between down and up; the stored transform's x
     * later reads 30.
     */
    private fun drag() {
        touch(MotionEvent.ACTION_DOWN, 150f, 300f)
        touch(MotionEvent.ACTION_MOVE, 180f, 320f)
        touch(MotionEvent.ACTION_UP, 180f, 320f)
    }

    /** With the gesture ended [sinceMs] ago, the button stays shown until ten seconds after its end, then hides. */
    private fun staysTenSecondsThenHides(sinceMs: Long) {
        // After this idle, 9 s have passed since the gesture ended, and the button must still
        // show. The next 2 s pass the 10 s mark.
        RunApp.idle(9000 - sinceMs)
        assertEquals(16f, button.x)
        RunApp.idle(2000)
        assertEquals(-300f, button.x)
    }

    @Test
    fun dragShowsButtonForTenSecondsThenHidesIt() {
        assertEquals(-300f, button.x)
        drag()
        RunApp.idle(1000)
        assertEquals(16f, button.x)
        staysTenSecondsThenHides(1000)
    }

    @Test
    fun secondFingerKeepsGestureUntilLastFingerLifts() {
        // A second finger going down and up mid-gesture doesn't end it. After 11 s the controller
        // still reports transforming and the button still shows, until the last finger lifts.
        touch(MotionEvent.ACTION_DOWN, 150f, 300f)
        touch(MotionEvent.ACTION_POINTER_DOWN, 150f, 300f)
        touch(MotionEvent.ACTION_MOVE, 180f, 320f)
        touch(MotionEvent.ACTION_POINTER_UP, 180f, 320f)
        RunApp.idle(11000)
        assertTrue(fragment.getLandscapeController().isLandscapeTransforming())
        assertEquals(16f, button.x)
        touch(MotionEvent.ACTION_UP, 180f, 320f)
        staysTenSecondsThenHides(0)
    }

    @Test
    fun tapRestoresDefaultTransformAndClearsStoredOne() {
        val landscape = fragment.getLandscapeHost().landscape
        drag()
        val info = landscape.info!!.getMainInfo().getOrientationInfo(fragment.getStage().getOrientation())
        assertEquals(30f, info.transform!!.x)
        RunApp.idle(1000)
        // A tap at (50, 30) hits the shown button. It resets the view transform's x to 0, clears
        // the stored orientation transform and hides the button.
        touch(MotionEvent.ACTION_DOWN, 50f, 30f)
        touch(MotionEvent.ACTION_UP, 50f, 30f)
        RunApp.idle(1500)
        assertEquals(0f, landscape.view.transform!!.x)
        assertNull(info.transform)
        assertEquals(-300f, button.x)
    }

    @Test
    fun landscapeSwitchOrOpenOverlayHidesButton() {
        drag()
        RunApp.idle(1000)
        // Closing the landscape hides a shown button.
        fragment.getLandscapeHost().closeLandscape()
        RunApp.idle(1000)
        assertEquals(-300f, button.x)

        // With the overflow menu open, a touch on the landscape still starts a transform, but it
        // neither shows the button nor presses it.
        root.findViewById<View>(R.id.menu_button).performClick()
        touch(MotionEvent.ACTION_DOWN, 150f, 300f)
        RunApp.idle(1000)
        assertTrue(fragment.getLandscapeController().isLandscapeTransforming())
        assertEquals(-300f, button.x)
        assertFalse(button.getState() == HudButton.STATE_PRESSED)
    }
}
