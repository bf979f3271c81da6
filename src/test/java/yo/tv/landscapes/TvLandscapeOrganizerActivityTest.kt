/*
 * Drives the TV landscape chooser: the main screen starts it for a result, a list item is clicked,
 * and the result sent back replaces the shown landscape.
 */
package yo.tv.landscapes

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.ListView
import ocean.OceanLandscape
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.app.R
import yo.app.RunApp

@RunWith(RobolectricTestRunner::class)
class TvLandscapeOrganizerActivityTest {
    /**
     * Finds the list inside the only fragment, clicks the row whose item equals id and checks that
     * the chooser finishes with RESULT_OK; first throws if no row matches.
     */
    private fun pick(controller: ActivityController<TvLandscapeOrganizerActivity>, id: String): Activity {
        val activity = controller.get()
        assertEquals(1, activity.supportFragmentManager.fragments.size)
        val list = activity.findViewById<ViewGroup>(R.id.fragment_container).getChildAt(0) as ListView
        val position = (0 until list.count).first { list.getItemAtPosition(it) == id }
        list.performItemClick(list, position, position.toLong())
        RunApp.idle(10)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return activity
    }

    @Test
    fun mainScreenOpensChooserAndGetsTheNewLandscape() {
        val main = RunApp.start().get()
        val host = RunApp.fragment(main).getLandscapeHost()
        val old = host.landscape
        // Opening with no arguments starts the chooser for a result.
        RunApp.fragment(main).getLandscapeController().open(null, null)
        val started = shadowOf(main).nextStartedActivityForResult
        // The started intent must resolve to an activity the package manager knows.
        assertNotNull(main.packageManager.resolveActivity(started.intent, 0))
        val chooser = pick(Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java, started.intent).setup(), "ocean")
        // Hands the chooser's result code and intent back to the main activity as its activity
        // result.
        shadowOf(main).receiveResult(started.intent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        RunApp.idle(100)
        assertNotSame(old, host.landscape)
        assertTrue(host.landscape is OceanLandscape && host.landscape.isAttached)
    }

    @Test
    fun recreatedChooserStillEndsWithTheResult() {
        // Starting from an empty intent and recreating the activity before the pick checks that
        // the chooser still lists and returns after a configuration change.
        val controller = Robolectric.buildActivity(TvLandscapeOrganizerActivity::class.java, Intent()).setup().recreate()
        val result = shadowOf(pick(controller, "ocean")).resultIntent
        // The chosen id comes back as the landscapeId extra.
        assertEquals("ocean", result.getStringExtra("landscapeId"))
    }
}
