package yo.lib.model.appdata

import core.AppContext
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.lib.model.repository.YoRepository
import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Downloads the app-data file at path (below the server URL) into filesDir/appdata/path, on the
 * thread that starts it. A copy there younger than expirationAgeMs is used as it is.
 */
open class AppdataFileDownloadTask(private val path: String, private val expirationAgeMs: Long) : Task() {
    var resultFile: File? = null
        private set

    fun getPath() = path

    override fun doStart() {
        val file = File(AppContext.getContext().filesDir, "appdata/$path")
        if (!file.exists() || System.currentTimeMillis() - file.lastModified() > expirationAgeMs) {
            val url = YoRepository.appDataRepository.serverUrl + "/" + path
            try {
                URL(url).openStream().use { input ->
                    file.parentFile?.mkdirs()
                    file.outputStream().use { input.copyTo(it) }
                }
            } catch (e: IOException) {
                errorFinish(RsError("download", "$url: $e"))
                return
            }
        }
        resultFile = file
        done()
    }
}
