/*
 * Hands the application to AppContext as soon as it is created.
 */
package yo.app

import android.app.Application
import core.AppContext

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.setContext(this)
    }
}
