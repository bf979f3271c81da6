package yo.app

import android.os.Looper
import app.menu.MainFragment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import yo.activity.MainActivity
import java.io.File
import java.time.Duration

/**
 * Starts the app as its launcher does and runs the main looper, which is also the GL thread;
 * the worker thread runs by itself.
 */
object RunApp {
    fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        return controller
    }

    fun fragment(activity: MainActivity): MainFragment =
        activity.supportFragmentManager.findFragmentById(R.id.main_content) as MainFragment

    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /**
     * Runs the main looper in frames until the condition holds, giving the worker time between.
     */
    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(5)
            idle(16)
        }
    }

    /**
     * Writes a file under the app's files dir, as the local weather or remote-config source reads it.
     */
    fun writeFile(activity: MainActivity, path: String, text: String) {
        File(activity.filesDir, path).apply { parentFile?.mkdirs() }.writeText(text)
    }
}
