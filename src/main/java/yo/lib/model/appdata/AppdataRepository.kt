package yo.lib.model.appdata

import android.content.Context
import core.AppContext
import java.io.File

/**
 * App-data files: where the server is, and when each downloaded file was last wanted.
 */
class AppdataRepository {
    /**
     * Base URL of the app-data server, without a trailing slash: the system property
     * "appdata.url", by default the stand-in server folder stubs/appdata.
     */
    val serverUrl: String
        get() = System.getProperty("appdata.url") ?: File("stubs/appdata").absoluteFile.toURI().toString().trimEnd('/')

    /**
     * Records that the file at path (below the server URL) is in use and is to be kept until
     * expirationAgeMs from now.
     */
    fun markFileUsage(path: String, expirationAgeMs: Long) {
        AppContext.getContext().getSharedPreferences("appdata", Context.MODE_PRIVATE).edit()
            .putLong(path, System.currentTimeMillis() + expirationAgeMs).apply()
    }

    companion object {
        const val LANDSCAPE_EXPIRATION_AGE_MS = 30L * 24 * 60 * 60 * 1000
        const val TEXTURE_EXPIRATION_AGE_MS = 60L * 24 * 60 * 60 * 1000
    }
}
