/*
 * Downloads the water layer's normal-map and animation directories and hands the results to the
 * WaterLayer. doInit queues a ThreadTask whose builder runs on the worker thread: it marks both
 * files as used, then builds an inner composite of two DirectoryDownloadTasks and stores them in
 * the lateinit fields. When the normal download succeeds, loading the ripple texture is posted to
 * the layer's thread controller without waiting for the animation download. On finish, geo-wave
 * data is loaded from the anim directory only if everything succeeded, and afterPreload runs
 * either way.
 */
package yo.lib.gl.effects.water.real

import core.Threads
import rs.lib.file.DirectoryDownloadTask
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent
import rs.lib.mp.task.ThreadTask
import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.repository.YoRepository

class WaterLayerLoadTask(val waterLayer: WaterLayer) : CompositeTask() {
    /**
     * Assigned only inside build on the worker, so onNormalTaskFinish and doFinish depend on build
     * having run first.
     */
    private lateinit var normalTask: DirectoryDownloadTask
    private lateinit var animTask: DirectoryDownloadTask

    private val serverDirUrl = "http://appdata.example/water"
    private val dirPath = "appdata/water"

    private fun markFileUsage() {
        // Must run on the worker thread, which the ThreadTask builder in doInit provides.
        Threads.worker.checkThread()

        val expirationAgeMs = AppdataRepository.TEXTURE_EXPIRATION_AGE_MS
        val repository = YoRepository
        repository.appDataRepository.markFileUsage("water/anim_0", expirationAgeMs)
        repository.appDataRepository.markFileUsage("water/normal_0", expirationAgeMs)
    }

    override fun doInit() {
        add(
            ThreadTask(
                Threads.worker,
                object : TaskBuilder {
                    // Runs on Threads.worker, so file marking and task construction happen there.
                    override fun build(): Task {
                        markFileUsage()
                        return CompositeTask().apply {
                            name = "WaterLayerLoadTask.c"
                            val normalTask = DirectoryDownloadTask("normal", 0, serverDirUrl, dirPath).apply {
                                // Only the normal task gets a callback, so ripples can appear
                                // before the animation data has downloaded.
                                onFinishCallbackFun = ::onNormalTaskFinish
                            }
                            this@WaterLayerLoadTask.normalTask = normalTask
                            add(normalTask)
                            val animTask = DirectoryDownloadTask("anim", 0, serverDirUrl, dirPath)
                            this@WaterLayerLoadTask.animTask = animTask
                            add(animTask)
                        }
                    }
                })
        )
    }

    private fun onNormalTaskFinish(event: rs.lib.mp.event.Event) {
        val normalTask = normalTask
        // A failed download loads no texture.
        if (normalTask.isSuccess) {
            waterLayer.threadController.post {
                // The texture path is the downloaded directory joined by "/" with the file name
                // from waterLayer.config.normals.
                val path = normalTask.directory.absolutePath + "/" + waterLayer.config.normals
                waterLayer.loadTexture(WaterLayer.TextureType.RIPPLE, path)
            }
        }
    }

    override fun doStart() {
        super.doStart()
        waterLayer.threadController.post {
            // Registers this task with the landscape's content loading on the layer's thread.
            waterLayer.landscapeView.getLandscape().contentLoadTaskStart(this)
        }
    }

    override fun doFinish(e: TaskEvent) {
        // isSuccess covers both downloads, so a failure in either skips the animation data.
        if (isSuccess) {
            waterLayer.loadGeoWavesAnimationData(animTask.directory.absolutePath)
        }
        waterLayer.afterPreload()
        super.doFinish(e)
    }
}
