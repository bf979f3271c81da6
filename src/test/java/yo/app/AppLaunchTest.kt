package yo.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import yo.activity.MainActivity
import java.io.File

/**
 * Starts the app as a launcher would, lets it run, and leaves a screenshot and the log in
 * target/launch/. The README's start command runs this class alone.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLaunchTest {
    @Test
    fun launcherIntentStartsMainActivityWithOceanLandscape() {
        val context = RuntimeEnvironment.getApplication()
        val intent = checkNotNull(context.packageManager.getLaunchIntentForPackage(context.packageName))
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
        val activity = Robolectric.buildActivity(activityClass, Intent(intent)).setup().get()
        // Three seconds in step with the wall clock, so the worker's real time keeps pace with the looper's.
        val start = System.currentTimeMillis()
        var ran = 0L
        while (ran < 3000) {
            Thread.sleep(16)
            val now = System.currentTimeMillis() - start
            RunApp.idle(now - ran)
            ran = now
        }

        val root = activity.window.decorView
        val dir = File("target/launch").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val log = ShadowLog.getLogs().joinToString("\n") { "${"VDIWEA"[it.type - 2]} ${it.tag}: ${it.msg}" }
        File(dir, "app.log").writeText(log + "\n")

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.menu_button).visibility)
        assertTrue(log, log.contains("OceanLandscape.attach(), info=ocean"))
        assertFalse(log, log.contains("still running after"))
    }
}
