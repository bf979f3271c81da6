/*
 * Builds the ocean landscape from a water layer with a reflection, ocean life, seagulls and a wave
 * controller. doInit creates these parts. doAttach sets up the projector and reflection and
 * applies the info's custom JSON flags. doAfterAttach sizes the water layer, picks its features by
 * Android API level and GL version, and places it beneath the land content. Preloading runs the
 * sound and audio-file downloads on the worker thread next to the water layer load, all under a
 * 2000 ms timeout. Landscape context and play changes set the wave controller's playing state and
 * wave height.
 */
package ocean

import android.os.Build
import birds.Birds
import java.io.File
import json.JsonUtils
import kotlin.math.abs
import math.MathUtil
import projection.Projector
import androidgl.AndroidRenderer
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.ThreadTask
import rs.lib.mp.task.TimeoutTask
import sky.ClearColor
import core.Threads
import waves.WaveController
import yo.lib.gl.effects.water.real.OceanSoundController
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.effects.water.real.WaterLayerLoadTask
import yo.lib.model.appdata.AppdataFileDownloadTask
import yo.lib.model.appdata.AppdataRepository
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeReflection
import yo.lib.mp.gl.landscape.model.LandscapeInfoDelta

class OceanLandscape : Landscape() {
    private var waveController: WaveController? = null

    lateinit var waterLayer: WaterLayer

    lateinit var oceanLifePart: OceanLifePart

    private lateinit var birds: Birds

    lateinit var reflection: LandscapeReflection

    var soundLoadTask: OceanSoundController.LoadTask? = null

    var downloadedFile: File? = null

    /**
     * Both JSON flags default to true when absent. The birds are added and removed together with
     * the ocean life part.
     */
    private fun updateLandPartContent() {
        val json = checkNotNull(info).customJson
        val sand = JsonUtils.getBoolean(json, "sand", true)
        waterLayer.showBeach = sand

        val v = JsonUtils.getBoolean(json, "fishAndShips", true)
        // The ocean life part counts as shown exactly when it has a parent. Returning early when
        // the flag already matches keeps repeated info changes from adding it twice.
        if (v == (oceanLifePart.parent != null)) return

        if (v) {
            landPart.add(oceanLifePart)
            landPart.add(birds)
        } else {
            landPart.remove(oceanLifePart)
            landPart.remove(birds)
        }
    }

    private fun updatePlayState() {
        waveController?.setPlaying(isPlay)
    }

    private fun updateWaveHeight() {
        val windSpeed = abs(context.windSpeed)
        // abs drops the wind direction sign. Speeds from 4 to 12 map onto 0.5 to 1, then the 0.2
        // factor turns those endpoints into heights of 0.1 and 0.2.
        waveController?.waveHeight = MathUtil.map(windSpeed, 4f, 12f, 0.5f, 1f) * 0.2f
    }

    override fun doAfterAttach() {
        val json = checkNotNull(info).customJson
        val sand = JsonUtils.getBoolean(json, "sand", true)

        val oceanLandContainer = landPart.container

        waterLayer.reflection = reflection
        waterLayer.x = 0f
        waterLayer.y = 0f
        waterLayer.setSize(width, height)

        val renderer = getRenderer() as AndroidRenderer
        // Subsurface scattering, global foam and foam shadow need API 24 (N) or higher.
        // Interactive water also needs a GL version of at least 3.
        val showSss = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        waterLayer.showSSS = showSss
        waterLayer.showBeach = sand
        waterLayer.showDeepWater = false
        waterLayer.showLocalFoam = true
        waterLayer.showGlobalFoam = showSss
        waterLayer.showFoamShadow = showSss
        waterLayer.showInteractiveWater = showSss and (renderer.glVersion >= 3)

        // Index 0 puts the water behind every other child of the land container, including ocean
        // life and birds.
        oceanLandContainer.addChildAt(waterLayer, 0)
    }

    override fun doAttach() {
        projector = Projector()
        projector.setFov(25f)
        projector.setOffsetY(-height)
        projector.setScreenHeight(height)
        // The reflection goes at index 0 of the landscape, so it is drawn before everything else.
        // Its clear color is derived from the sky's clear color.
        addChildAt(reflection, 0)

        val clearColor = skyPart.clearColor
        val reflectedColor = ClearColor.Reflected(clearColor)
        reflection.setClearColor(reflectedColor)

        // Relies on doInit having already created the water layer, ocean life part and birds.
        updateLandPartContent()
    }

    override fun doContributePreloadTask(parent: CompositeTask) {
        val task = CompositeTask().apply {
            name = "OceanLandscape.preloadTask"
        }

        val ctx = context
        // The content tasks are built and run on the worker thread. The context is captured
        // beforehand in ctx for the sound load.
        val contentTask = ThreadTask(Threads.worker, object : TaskBuilder {
            override fun build(): Task {
                return CompositeTask().apply {
                    name = "Ocean.main"

                    val soundDownloadTask = OceanSoundController.createDownloadTask().apply {
                        // Sound loading starts only after a successful download. Its controller is
                        // given to the water layer only if loading succeeds. The task is kept so
                        // doDispose can cancel it.
                        onFinishCallbackFun = {
                            if (isSuccess) {
                                val loadTask = OceanSoundController.LoadTask(ctx, file)
                                loadTask.onFinishCallbackFun = {
                                    if (loadTask.isSuccess) {
                                        waterLayer.soundController = loadTask.soundController
                                    }
                                }
                                loadTask.start()
                                soundLoadTask = loadTask
                            }
                        }
                    }

                    add(soundDownloadTask)

                    // downloadedFile is set only on success and otherwise keeps its previous
                    // value, null at first.
                    AppdataFileDownloadTask("landscape/ocean/titanic_sinking_0.ogg", AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS).apply {
                        onFinishCallbackFun = {
                            val downloadTask = it.task as AppdataFileDownloadTask
                            if (downloadTask.isSuccess) {
                                downloadedFile = downloadTask.resultFile
                            }
                        }
                    }.also { t -> add(t) }
                }
            }
        })
        contentTask.onStartSignal.add {
            contentLoadTaskStart(contentTask)
        }
        task.add(contentTask)
        task.add(WaterLayerLoadTask(waterLayer))

        // The 2000 ms timeout covers the combined content and water layer loading.
        parent.add(TimeoutTask(2000L, task))
    }

    override fun doDispose() {
        waterLayer.dispose()
        waveController?.dispose()

        // The cancel is posted to the worker thread, where the content tasks were built.
        Threads.worker.post {
            soundLoadTask?.cancel()
        }

        super.doDispose()
    }

    override fun doInfoChange(delta: LandscapeInfoDelta) {
        updateLandPartContent()
    }

    override fun doInit() {
        // Order matters here: the water layer needs the view, and the ocean life part needs the
        // water layer.
        val view = OceanLandscapeView(this)
        this.view = view
        view.setLandParallaxRadiusVector(0f, 0f)
        view.vectorScale = 1f
        waterLayer = WaterLayer(view)

        oceanLifePart = OceanLifePart(waterLayer)
        landPart.add(oceanLifePart)

        birds = Birds(300f, "birds", "life").apply {
            offset = -100f
            kind = "seagull"
            vectorHeight = 0f
        }
        landPart.add(birds)

        reflection = LandscapeReflection(context)
        waveController = WaveController()
    }

    override fun doLandscapeContextChange() {
        updatePlayState()
        updateWaveHeight()
    }

    override fun doPlayChange(playing: Boolean) {
        updatePlayState()
    }

    /**
     * Clears and repopulates ocean life, then runs the callback at once on the calling thread.
     */
    override fun setupScreenshot(shotId: String, callback: Runnable) {
        oceanLifePart.clear()
        oceanLifePart.populate()
        callback.run()
    }

    override fun setupVideoCapture(trackId: String) {
        // Only clears ocean life; nothing is repopulated.
        oceanLifePart.clear()
    }
}
