/*
 * Drives the main screen's overflow menu under Robolectric. Each test writes remote_config.json
 * and option flags, launches the activity through RunApp.start, and then opens the popup by
 * clicking the menu button before reading or tapping its rows. Rows are tapped by matching the
 * adapter item's text. rows() instead renders each adapter view and joins its visible texts with
 * "|", so a row with several texts compares as one string. A started screen is identified by the
 * title and text extras that ScreenActivity receives.
 */
package app.menu

import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import app.screen.ScreenActivity
import dialog.TrialDialog
import options.GeneralOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import yo.activity.MainActivity
import yo.app.R
import yo.app.RunApp
import yo.host.ui.alarm.AlarmListActivity
import java.io.File
import java.util.Locale

/**
 * The main screen's overflow menu as a user meets it: the menu button opens it, each row and
 * button does its action; input is the remote-config and weather files and the options.
 */
@RunWith(RobolectricTestRunner::class)
class OverflowMenuTest {
    /**
     * Set by start(). Every helper that reaches the activity goes through it, so start must run
     * first in each test.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * The config and options are written before the activity launches, so the menu sees them from
     * its first build. Each option name is stored as a true boolean in the "options" preferences,
     * and commit writes them before returning.
     */
    private fun start(config: String, vararg options: String) {
        File(app.filesDir, "remote_config.json").writeText(config)
        val prefs = app.getSharedPreferences("options", 0).edit()
        options.forEach { prefs.putBoolean(it, true) }
        prefs.commit()
        controller = RunApp.start()
    }

    /**
     * Returns the popup from Robolectric's record of the most recently shown popup window.
     */
    private fun open(): PopupWindow {
        activity.findViewById<View>(R.id.menu_button).performClick()
        return shadowOf(app).latestPopupWindow
    }

    private fun list(popup: PopupWindow) = popup.contentView.findViewById<ListView>(R.id.overflow_menu_list)

    /** Taps the row with this text and gives the screen it started. */
    private fun tap(text: String): Intent? {
        val list = list(open())
        // first throws when no row has this text, so a missing row fails the test here.
        val position = (0 until list.count).first { (list.adapter.getItem(it) as MenuItem).text == text }
        // The click goes through the list's item-click handling with a null view and id 0. The
        // activity shadow then gives the next started intent, or null when nothing was started.
        list.performItemClick(null, position, 0)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Unlike tap, this clicks a button in the popup's content by id, and idles 10 ms before
     * looking for a started screen.
     */
    private fun press(button: Int): Intent? {
        open().contentView.findViewById<View>(button).performClick()
        RunApp.idle(10)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Formats a started intent as "title:text". A missing extra prints as null, as in
     * "Settings:null", and a null intent throws.
     */
    private fun Intent?.screen() = this!!.getStringExtra(ScreenActivity.EXTRA_TITLE) + ":" + getStringExtra(ScreenActivity.EXTRA_TEXT)

    /**
     * getView is called with no view to reuse, so each row is built fresh. Its visible texts, in
     * tree order, are joined with "|": a row with two texts gives "Sale! 30% off|Get Full
     * Version", and a row with none gives "".
     */
    private fun rows(popup: PopupWindow) = list(popup).let { l -> (0 until l.adapter.count).map { texts(l.adapter.getView(it, null, l)).joinToString("|") } }

    /**
     * Keeps only the TOP, RIGHT and LEFT bits, so other gravity flags don't affect the comparison.
     */
    private fun gravity(popup: PopupWindow) = (popup.contentView.rootView.layoutParams as WindowManager.LayoutParams).gravity and (Gravity.TOP or Gravity.RIGHT or Gravity.LEFT)

    /**
     * Depth-first walk. A ViewGroup is walked whatever its own visibility; only a TextView's own
     * visibility decides whether its text is kept. Buttons count as TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The expected list pins both the row order and the texts for this config and the
     * debug_enabled option.
     */
    @Test
    fun menuShowsItemsFromRemoteConfigAndClosesOnlyOnOrientationChange() {
        start("""{"sale_percent": 30, "show_landscape_menu_item": true, "overflow_notification_text": "News",
            "overflow_notification_not_ad": true}""", "debug_enabled")
        val popup = open()
        val list = list(popup)
        val rows = rows(popup)
        assertEquals(listOf("Sale! 30% off|Get Full Version", "\uD83D\uDE80|Test", "\uD83C\uDF5E|Debug", "Landscape", "Weather",
                "Radar", "Settings", "", "Share", "Rate YoWindow", "Problem?", "News"), rows)
        assertTrue(popup.isShowing)
        assertEquals(Gravity.TOP or Gravity.RIGHT, gravity(popup))
        // Tapping the row with no visible text must leave the popup open.
        list.performItemClick(null, rows.indexOf(""), 0)
        assertTrue(popup.isShowing)

        // A configuration change that only hides the keyboard keeps the popup shown. Changing the
        // orientation closes it.
        val config = Configuration(activity.resources.configuration)
        config.keyboardHidden = Configuration.KEYBOARDHIDDEN_YES
        controller.configurationChange(config)
        assertTrue(popup.isShowing)
        config.orientation = Configuration.ORIENTATION_LANDSCAPE
        controller.configurationChange(config)
        assertFalse(popup.isShowing)
        // With an Arabic default locale, a right-to-left language, the reopened popup anchors
        // top-left instead of top-right.
        Locale.setDefault(Locale("ar"))
        assertEquals(Gravity.TOP or Gravity.LEFT, gravity(open()))
    }

    /**
     * Runs on an xlarge landscape device configuration.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    fun eachItemAndButtonDoesItsAction() {
        start("""{"sale_percent": 30, "show_landscape_menu_item": true, "fb_reader_show_menu_item": true,
            "fb_reader_menu_item_text": "Reader", "fb_reader_menu_item_url": "https://reader.example/",
            "overflow_notification_text": "News", "overflow_notification_url": "https://news.example/"}""", "debug_enabled")
        // A resolve entry for the live-wallpaper action is registered, so the package manager
        // finds an activity for the Wallpaper row's intent.
        val wallpaper = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        shadowOf(app.packageManager).addResolveInfoForIntent(wallpaper, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "p"; name = "W" } })

        // Each tap reopens the menu and takes the next started intent, so each assertion checks
        // only the screen its own tap started.
        assertEquals("Weather:#home", tap("Weather").screen())
        assertEquals("Locations:#home", tap("Locations").screen())
        assertEquals("yo.tv.landscapes.TvLandscapeOrganizerActivity", tap("Landscape")!!.component!!.className)
        assertEquals("Settings:null", tap("Settings").screen())
        val share = tap("Share")!!
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        assertEquals(Intent.ACTION_SEND, (share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        // The Share tap must also log an Analytics entry whose message names menu_share.
        assertTrue(ShadowLog.getLogsForTag("Analytics").last().msg.contains("name=menu_share"))
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, tap("Wallpaper")!!.action)
        assertEquals("Problem?:null", tap("Problem?").screen())
        assertEquals("https://reader.example/", tap("Reader")!!.dataString)
        assertEquals("https://news.example/", tap("News")!!.dataString)
        assertEquals("Upgrade:null", tap("Sale! 30% off").screen())
        assertEquals("Test:null", tap("Test").screen())
        assertEquals("Debug:location #home, clouds null", tap("Debug").screen())
        // The alarm and surprise buttons sit in the popup outside the list, so they are reached by
        // id.
        assertEquals(AlarmListActivity::class.java.name, press(R.id.alarm)!!.component!!.className)
        assertEquals("Surprise:not cloudy", press(R.id.surprise).screen())

        // From here, starting an intent that nothing resolves throws. The News tap then starts
        // nothing, and the latest toast reads Error.
        shadowOf(app).checkActivities(true)
        assertNull(tap("News"))
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        // Rate opens its screen with no text and records the tap. After that, the row is gone from
        // a newly opened menu.
        assertEquals("Rate:null", tap("Rate YoWindow").screen())
        assertTrue(GeneralOptions.isRateTapped())
        shadowOf(app).latestPopupWindow.dismiss()
        assertFalse(rows(open()).contains("Rate YoWindow"))
        shadowOf(app).latestPopupWindow.dismiss()
        // rate_always_shown brings the row back. The rewritten remote config with five_star_trick
        // then makes the Rate screen receive yo.app as its text.
        app.getSharedPreferences("options", 0).edit().putBoolean("rate_always_shown", true).commit()
        RunApp.writeFile(activity, "remote_config.json", """{"five_star_trick": true}""")
        assertEquals("Rate:yo.app", tap("Rate YoWindow").screen())
    }

    /** Taps Radar and gives the trial dialog's rows: image, title, text, days left, trial button. */
    private fun radar(): ViewGroup {
        // The Radar row starts no screen; it shows a TrialDialog. The first child of the dialog's
        // content holds the five rows, indexed 0 to 4 as listed.
        assertNull(tap("Radar"))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is TrialDialog && dialog.isShowing)
        return dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
    }

    @Test
    fun radarWithoutLicenceOffersTrialThatOpensRadar() {
        // An empty config, with no trial taken yet, offers all three days.
        start("{}")
        var rows = radar()
        assertEquals(listOf("Radar/Map", "See where rain and clouds are moving.", "Days left: 3 of 3", "Try"), texts(rows))
        assertNotNull((rows.getChildAt(0) as ImageView).drawable)
        assertTrue(rows.getChildAt(4).isEnabled)
        // Pressing Try dismisses the dialog, starts the Radar screen for the home location, and
        // stores a trial start time.
        rows.getChildAt(4).performClick()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Radar:#home", shadowOf(activity).nextStartedActivity.screen())
        assertTrue(GeneralOptions.getRadarTrialStart() > 0)
        // A trial taken minutes ago may be reopened; one from an earlier day uses up a day.
        assertTrue(radar().getChildAt(4).isEnabled)
        // Moving the start 36 hours back always puts it on an earlier day. With one day left,
        // reopening spends that day, leaving 0 of 3 and a disabled Try button.
        GeneralOptions.setRadarTrialStart(System.currentTimeMillis() - 36 * 3600 * 1000L)
        GeneralOptions.setRadarDaysLeft(1)
        rows = radar()
        assertEquals("Days left: 0 of 3", texts(rows)[2])
        assertFalse(rows.getChildAt(4).isEnabled)
    }

    @Test
    fun radarRowFollowsLocationsRadarSupportRegionAndRemoteFlag() {
        start("{}")
        val eu = """{"radar": false, "region": "eu"}"""
        val flag = """{"foreca_radar_enabled": true}"""
        // Each triple holds the location file to write (null writes none), the remote config, and
        // the expected row. No location file gives Radar. An eu location without radar hides the
        // row unless the remote flag is set. Region xx with the flag gives Map. A location with
        // radar true gives Radar.
        for ((location, config, row) in listOf(Triple(null, "{}", "Radar"), Triple(eu, "{}", null), Triple(eu, flag, "Radar"),
                Triple("""{"radar": false, "region": "xx"}""", flag, "Map"), Triple("""{"radar": true}""", "{}", "Radar"))) {
            if (location != null) RunApp.writeFile(activity, "location/current.json", location)
            RunApp.writeFile(activity, "remote_config.json", config)
            val rows = rows(open())
            // The popup is dismissed each round, so the next round reads a newly shown one.
            shadowOf(app).latestPopupWindow.dismiss()
            // singleOrNull gives null when neither row appears and also when both do.
            assertEquals("$location $config", row, rows.singleOrNull { it == "Radar" || it == "Map" })
        }
    }

    @Test
    fun refreshReadsWeatherAndMenuKnowsWhetherItIsCloudy() {
        // The weather file is written before start, so the first Surprise already reads fair
        // clouds, which count as cloudy.
        File(app.filesDir, "weather").mkdirs()
        File(app.filesDir, "weather/current.json").writeText("""{"clouds": "fair"}""")
        start("{}")
        assertEquals("Surprise:cloudy", press(R.id.surprise).screen())
        // The pairs fix the mapping: partlyCloudy and mostlyCloudy count as cloudy, while overcast
        // and clear do not.
        for ((clouds, text) in listOf("overcast" to "not cloudy", "partlyCloudy" to "cloudy", "clear" to "not cloudy", "mostlyCloudy" to "cloudy")) {
            RunApp.writeFile(activity, "weather/current.json", """{"clouds": "$clouds"}""")
            // Refresh starts no screen; the following Surprise shows that it reread the file just
            // written.
            assertNull(press(R.id.refresh))
            // The clouds value is the assertion message, so a failure names its case.
            assertEquals(clouds, "Surprise:$text", press(R.id.surprise).screen())
        }
    }
}
