/*
 * Checks how the landscape host swaps, attaches and closes landscapes, and how key events travel
 * from the activity through the stage. JUnit makes a new instance for each test, so these fields
 * start a fresh app every time.
 */
package yo.lib.gl.stage

import android.view.KeyEvent
import ocean.OceanLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rb.EmptyLandscape
import yo.app.RunApp
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeManifest
import yo.lib.mp.gl.landscape.model.WaterConfig
import yo.lib.mp.gl.landscape.model.WaterInfo

@RunWith(RobolectricTestRunner::class)
class LandscapeHostTest {
    private val controller = RunApp.start()
    private val fragment = RunApp.fragment(controller.get())
    private val host = fragment.getLandscapeHost()

    /**
     * An ocean landscape initialized with the host's context before it is handed to any host.
     */
    private fun ocean() = OceanLandscape().apply {
        info = LandscapeInfo("ocean", LandscapeManifest(600f, WaterConfig(), WaterInfo()))
        init(host.context)
    }

    @Test
    fun switchReplacesLandscapeAndOpensItWithZoomThatAnimatesBack() {
        val old = host.landscape
        val events = ArrayList<LandscapeChangeEvent>()
        host.onLandscapeSwitch.add { events.add(it as LandscapeChangeEvent) }
        val next = ocean()
        // Setting the property disposes the old landscape, removes it from the children and opens
        // the new one zoomed to 1.05, firing one switch event.
        host.landscape = next

        assertTrue(old.isDisposed)
        assertFalse(host.children.contains(old))
        assertTrue(next.isAttached && next.isPlay && next.isOpened)
        assertEquals(host.width, next.width)
        assertEquals(1.05f, next.view.transform!!.scale, 1e-4f)
        assertSame(old, events.single().oldLandscape)
        assertSame(next, events.single().newLandscape)
        // Two seconds of frames bring the zoom back to 1.
        RunApp.idle(2000)
        assertEquals(1f, next.view.transform!!.scale, 1e-4f)

        host.closeLandscape()
        // Closing puts the host's empty landscape in place and disposes the closed one.
        assertTrue(host.landscape is EmptyLandscape && host.landscape.isAttached && next.isDisposed)
        host.landscape = ocean()
        // The empty landscape is kept for reuse when replaced, not disposed.
        assertFalse(host.emptyLandscape.isDisposed)
    }

    @Test
    fun attachWaitsForStageAndWidth() {
        // A host that is not yet on the stage.
        val offStage = LandscapeHost(host.context)
        val landscape = ocean()
        offStage.landscape = landscape
        assertFalse(landscape.isAttached)
        fragment.getStage().addChild(offStage)
        assertFalse(landscape.isAttached)
        offStage.setSize(300f, 400f)
        // The landscape attaches only once its host is on the stage and has a size; either alone
        // is not enough.
        assertTrue(landscape.isAttached)
    }

    @Test
    fun keyEventsReachListenersFirstThenUiManagerAndDisposeFreesWeatherUi() {
        val activity = controller.get()
        val stage = fragment.getStage()
        val handler = stage.uiManager.keyHandler
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        // With no other listeners the key goes to the UI manager's key handler.
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT.toLong(), handler.handledKeys.single().keyCode)

        stage.onKey.add { it!!.consumed = true }
        // A stage listener that marks the key consumed makes onKeyDown return true and keeps the
        // key from the handler, which still holds only the first key.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        assertEquals(1, handler.handledKeys.size)

        // Destroying the activity disposes the stage's weather UI and icon picker.
        controller.pause().stop().destroy()
        assertTrue(stage.weatherUi.isDisposed && stage.weatherIconPicker.isDisposed)
    }
}
