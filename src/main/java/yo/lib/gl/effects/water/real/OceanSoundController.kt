package yo.lib.gl.effects.water.real

import android.media.MediaPlayer
import landscape.LandscapeContext
import rs.lib.mp.RsError
import rs.lib.mp.task.Task
import yo.lib.model.appdata.AppdataFileDownloadTask
import yo.lib.model.appdata.AppdataRepository
import java.io.File

/**
 * The ocean's looped ambient sound.
 */
class OceanSoundController(private val player: MediaPlayer) {
    fun setPlay(play: Boolean) {
        if (play == player.isPlaying) return
        if (play) player.start() else player.pause()
    }

    fun dispose() {
        player.release()
    }

    /**
     * Downloads the sound file from the app-data server.
     */
    class DownloadTask : AppdataFileDownloadTask(PATH, AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS) {
        val file: File
            get() = checkNotNull(resultFile)
    }

    /**
     * Prepares a player for the downloaded file; soundController is set on success. The
     * landscape's context is not needed for that.
     */
    class LoadTask(@Suppress("UNUSED_PARAMETER") context: LandscapeContext, private val file: File) : Task() {
        var soundController: OceanSoundController? = null
            private set

        override fun doStart() {
            val player = MediaPlayer()
            try {
                player.setDataSource(file.path)
                player.isLooping = true
                player.prepare()
            } catch (e: Exception) {
                player.release()
                errorFinish(RsError("sound", "$file: $e"))
                return
            }
            soundController = OceanSoundController(player)
            done()
        }
    }

    companion object {
        private const val PATH = "landscape/ocean/ocean_sound_0.ogg"

        fun createDownloadTask() = DownloadTask()
    }
}
