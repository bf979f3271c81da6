/*
 * Tests the ocean landscape in a Robolectric-run app: the preload of its sound and app-data file,
 * the placement of water and life layers, wind-driven waves, shiner occlusion, splash particles
 * and disposal. start() launches the app and takes the fragment's landscape host. ocean() builds
 * another OceanLandscape and assigns it to that host, replacing the current one. Private fields
 * are read by reflection, and worker-thread results are awaited with RunApp.waitFor.
 */
package ocean

import core.Threads
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import rs.lib.mp.task.ThreadTask
import waves.WaveController
import yo.app.RunApp
import yo.lib.gl.effects.water.real.OceanSoundController
import yo.lib.gl.stage.LandscapeHost
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeManifest
import yo.lib.mp.gl.landscape.model.LandscapeTransform
import yo.lib.mp.gl.landscape.model.WaterConfig
import yo.lib.mp.gl.landscape.model.WaterInfo
import java.io.File
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class OceanLandscapeTest {
    private fun start() = RunApp.fragment(RunApp.start().get()).getLandscapeHost()

    /** Switches in a new ocean the way MainFragment.createLandscape builds one. */
    private fun ocean(host: LandscapeHost, json: String? = null) = OceanLandscape().apply {
        // The custom JSON is set before init and before the host takes the landscape, so the first
        // setup already follows it.
        info = LandscapeInfo("ocean", LandscapeManifest(600f, WaterConfig(), WaterInfo()))
        info!!.customJson = json?.let { Json.parseToJsonElement(it) }
        init(host.context)
        host.landscape = this
    }

    /**
     * After customJson is replaced, the main info is invalidated and applied. The landscape reacts
     * to that apply by showing or hiding its parts.
     */
    private fun setJson(l: OceanLandscape, json: String) = l.info!!.run {
        customJson = Json.parseToJsonElement(json)
        getMainInfo().invalidateAll()
        getMainInfo().apply()
    }

    /**
     * waveController is private, so it is read by reflection, and renaming that field breaks this
     * helper only at run time.
     */
    private fun waves(l: OceanLandscape) =
        OceanLandscape::class.java.getDeclaredField("waveController").run { isAccessible = true; get(l) as WaveController }

    @Test
    fun preloadHandsSoundAndFileOnAndTimesOutAfter2s() {
        val sound = File(RuntimeEnvironment.getApplication().filesDir, "appdata/landscape/ocean/ocean_sound_0.ogg")
        // Registers a 1000 ms clip with no preparation delay at the path the sound controller
        // plays, so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound.path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val host = start()
        val l = host.landscape as OceanLandscape
        RunApp.waitFor { l.preloadTask!!.isFinished }
        assertTrue(l.preloadTask!!.isSuccess)
        assertNotNull(l.waterLayer.soundController)
        assertEquals("titanic_sinking_0.ogg", l.downloadedFile!!.name)
        assertTrue(l.downloadedFile!!.isFile)

        // A busy worker: the preload stops waiting after 2000 ms, the content goes on behind it.
        val latch = CountDownLatch(1)
        // The worker stays blocked on the latch, so the new ocean's first content load, a
        // ThreadTask, cannot run.
        Threads.worker.post { latch.await() }
        val l2 = ocean(host)
        assertTrue(l2.contentLoadTasks[0] is ThreadTask)
        // At 1990 ms the preload is still waiting. At 2010 ms it has ended with success but no
        // downloaded file, because it stopped waiting at 2000 ms.
        RunApp.idle(1990)
        assertFalse(l2.preloadTask!!.isFinished)
        RunApp.idle(20)
        assertTrue(l2.preloadTask!!.isSuccess)
        assertNull(l2.downloadedFile)
        // Releasing the worker lets the held-back load run and set downloadedFile.
        latch.countDown()
        RunApp.waitFor { l2.downloadedFile != null }
    }

    @Test
    fun attachPlacesWaterAndCustomJsonSwitchesBeachAndLife() {
        val host = start()
        val l = host.landscape as OceanLandscape
        // The reflection is the landscape's first child and is shared with the water layer. The
        // water layer is first of the land container's three children.
        assertSame(l.reflection, l.children[0])
        assertSame(l.reflection, l.waterLayer.reflection)
        assertSame(l.waterLayer, l.landPart.container.children[0])
        assertEquals(3, l.landPart.container.children.size)
        l.waterLayer.run {
            assertTrue(showSSS && showGlobalFoam && showFoamShadow && showInteractiveWater && showBeach && showLocalFoam)
            assertFalse(showDeepWater)
        }

        // sand false hides the beach, and fishAndShips false leaves the water layer alone in the
        // container. An empty JSON restores both, and fishAndShips false on its own removes only
        // the life, not the beach.
        val l2 = ocean(host, """{"sand":false,"fishAndShips":false}""")
        assertFalse(l2.waterLayer.showBeach)
        assertEquals(listOf(l2.waterLayer), l2.landPart.container.children)
        setJson(l2, "{}")
        assertTrue(l2.waterLayer.showBeach)
        assertEquals(3, l2.landPart.container.children.size)
        setJson(l2, """{"fishAndShips":false}""")
        assertTrue(l2.waterLayer.showBeach)
        assertEquals(1, l2.landPart.container.children.size)
    }

    @Test
    fun windSetsWaveHeightAndWavesPlayWithLandscape() {
        val host = start()
        val w = waves(host.landscape as OceanLandscape)
        assertTrue(w.isPlaying())
        fun wind(v: Float): Float {
            host.context.windSpeed = v
            host.context.apply()
            return w.waveHeight
        }
        // The checks fix wave height against wind speed: 0.1 at 0, 0.15 at 8, and 0.2 at -20.
        assertEquals(0.15f, wind(8f), 1e-6f)
        assertEquals(0.2f, wind(-20f), 1e-6f)
        assertEquals(0.1f, wind(0f), 1e-6f)
        // The wave animation stops and restarts with the host's content play.
        host.setContentPlay(false)
        assertFalse(w.isPlaying())
        host.setContentPlay(true)
        assertTrue(w.isPlaying())
    }

    @Test
    fun shinerOcclusionIsShareOfEightPointsAboveHorizon() {
        val view = start().landscape.view
        // The view is shifted up by 200 px, and the horizon is read after the shift, so the points
        // below are placed against the moved horizon.
        view.assignTransform(LandscapeTransform(0f, -200f, 1f))
        val h = view.globalHorizonLevel
        // The share counts points above the horizon. Radius 20 at 30 px above gives 1, and at 30
        // px below gives 0. At h + 5 with radius 10, only k = 3, 4, 5 (h - 2.07, h - 5, h - 2.07)
        // lie above, so the share is 3/8.
        assertEquals(1f, view.findShinerOcclusion(100f, h - 30f, 20f), 0f)
        assertEquals(0f, view.findShinerOcclusion(100f, h + 30f, 20f), 0f)
        // 5 of 8 points (y + 10 cos(k 45°)) lie below the horizon.
        assertEquals(0.375f, view.findShinerOcclusion(100f, h + 5f, 10f), 0f)
    }

    @Test
    fun splashesRunFreezeWhilePausedAndReleaseOffStage() {
        val host = start()
        val l = host.landscape as OceanLandscape
        val life = l.oceanLifePart
        val a = life.animals[1]
        val v = life.vessels[0]
        assertTrue(v.splash.particles.isRunning)
        assertFalse(a.splash.isActive())
        // An animal's splash particle size is 250 scaled by 0.8; a vessel's is 50.
        assertEquals(250f * 0.8f, a.splash.particles.size, 1e-4f)
        assertEquals(50f, v.splash.particles.size, 0f)
        RunApp.idle(5100)
        assertTrue(a.splash.isActive())
        // While content is paused, positions sampled after 50 ms are unchanged 300 ms later. After
        // play resumes, they move within 100 ms.
        host.setContentPlay(false)
        RunApp.idle(50)
        val p = a.splash.particles.positions.copyOf()
        RunApp.idle(300)
        assertArrayEquals(p, a.splash.particles.positions, 0f)
        host.setContentPlay(true)
        RunApp.idle(100)
        assertFalse(p.contentEquals(a.splash.particles.positions))

        // Video-capture setup empties the animals and vessels and stops the splash particles. The
        // screenshot callback then counts three animals and vessels together.
        l.setupVideoCapture("track")
        assertTrue(life.animals.isEmpty() && life.vessels.isEmpty())
        assertFalse(a.splash.particles.isPlaying)
        var n = 0
        l.setupScreenshot("shot", Runnable { n = life.animals.size + life.vessels.size })
        assertEquals(3, n)
    }

    @Test
    fun disposeCancelsSoundLoadOnWorkerAndDisposesWaterAndWaves() {
        val host = start()
        val l = host.landscape as OceanLandscape
        val load = OceanSoundController.LoadTask(host.context, File("sound.ogg"))
        var thread = ""
        load.onFinishSignal.add { thread = Thread.currentThread().name }
        // The preload's own load is kept from the worker first, so it can't replace this one.
        RunApp.waitFor { l.soundLoadTask != null }
        // With the test's task swapped in as the current sound load, disposal is seen to cancel
        // whatever load is current.
        l.soundLoadTask = load
        // Giving the host a new ocean disposes the old one's water layer and waves. The sound
        // load's finish signal then fires on the thread named worker, with the task cancelled.
        ocean(host)
        assertTrue(l.waterLayer.isDisposed)
        assertTrue(waves(l).isDisposed)
        RunApp.waitFor { thread == "worker" }
        assertTrue(load.isCancelled)
    }
}
