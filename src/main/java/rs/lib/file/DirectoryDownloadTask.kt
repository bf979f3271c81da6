package rs.lib.file

import core.AppContext
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.lib.model.repository.YoRepository
import java.io.File
import java.net.URI
import java.net.URL

/**
 * Downloads the folder <name>_<version> from serverDirUrl into filesDir/<dirPath>/<name>_<version>,
 * on the thread that starts it. Only the path of serverDirUrl counts: it is looked up below the
 * app-data server URL, a folder (file: URL).
 */
class DirectoryDownloadTask(name: String, version: Int, private val serverDirUrl: String, dirPath: String) : Task() {
    private val item = "${name}_$version"

    /**
     * The local folder.
     */
    val directory = File(AppContext.getContext().filesDir, "$dirPath/$item")

    override fun doStart() {
        val source = File(URI(YoRepository.appDataRepository.serverUrl + URL(serverDirUrl).path + "/" + item))
        if (!source.isDirectory) {
            errorFinish(RsError("download", "not found: $source"))
            return
        }
        source.copyRecursively(directory, overwrite = true)
        done()
    }
}
