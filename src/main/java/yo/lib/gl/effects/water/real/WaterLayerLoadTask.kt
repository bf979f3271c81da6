package yo.lib.gl.effects.water.real

import core.Threads as a_2
import rs.lib.file.i_2
import rs.lib.mp.task.CompositeTask as b_2
import rs.lib.mp.task.Task as k_2
import rs.lib.mp.task.TaskBuilder as l_2
import rs.lib.mp.task.TaskEvent as m_2
import rs.lib.mp.task.ThreadTask as n_2
import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.repository.YoRepository

/**
 * Loads the water normal map and the wave animation data as two child downloads, then hands both
 * to the water layer once the group finishes.
 */
class WaterLayerLoadTask(val waterLayer: WaterLayer) : b_2() {
    private lateinit var normalTask: i_2
    private lateinit var animTask: i_2

    private val serverDirUrl = "http://appdata.example/water"
    private val dirPath = "appdata/water"

    private fun markFileUsage() {
        val appCache = a_2.worker
        appCache.checkThread()

        val expirationAgeMs = AppdataRepository.TEXTURE_EXPIRATION_AGE_MS
        val repository = YoRepository
        repository.appDataRepository.markFileUsage("water/anim_0", expirationAgeMs)
        repository.appDataRepository.markFileUsage("water/normal_0", expirationAgeMs)
    }

    override fun doInit() {
        add(
            n_2(
                a_2.worker,
                object : l_2 {
                    override fun build(): k_2 {
                        // Marks both files as used before the downloads are built, so they stay
                        // cached with the texture expiration age.
                        markFileUsage()
                        return b_2().apply {
                            name = "WaterLayerLoadTask.c"
                            val normalTask = i_2("normal", 0, serverDirUrl, dirPath).apply {
                                onFinishCallbackFun = ::onNormalTaskFinish
                            }
                            // Kept in fields because the finish callbacks read the results after
                            // the build returns.
                            this@WaterLayerLoadTask.normalTask = normalTask
                            add(normalTask)
                            val animTask = i_2("anim", 0, serverDirUrl, dirPath)
                            this@WaterLayerLoadTask.animTask = animTask
                            add(animTask)
                        }
                    }
                })
        )
    }

    private fun onNormalTaskFinish(event: rs.lib.mp.event.Event) {
        val normalTask = normalTask
        if (normalTask.isSuccess) {
            // The texture load is handed to the water layer's thread controller rather than run on
            // the callback's thread.
            waterLayer.threadController.post {
                val path = normalTask.e().absolutePath + "/" + waterLayer.config.normals;
                waterLayer.loadTexture(WaterLayer.TextureType.RIPPLE, path)
            }
        }
    }

    override fun doStart() {
        super.doStart()
        waterLayer.threadController.post {
            waterLayer.landscapeView.getLandscape().contentLoadTaskStart(this)
        }
    }

    override fun doFinish(e: m_2) {
        // Animation data is read only on success, but afterPreload runs either way, so the layer
        // always leaves preload.
        if (isSuccess) {
            val animTask = animTask
            waterLayer.loadGeoWavesAnimationData(animTask.e().absolutePath)
        }
        waterLayer.afterPreload()
        super.doFinish(e)
    }
}
