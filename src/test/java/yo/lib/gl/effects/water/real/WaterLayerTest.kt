/*
 * Starts the whole app with Robolectric and drives the ocean landscape's context, sky model,
 * touches and custom JSON, then checks which shader the water layer uses, which bitmap textures it
 * has loaded and what uniforms it sets. App data is served from a temporary folder named by the
 * appdata.url system property, and RunApp.waitFor runs frames until the worker thread's results
 * show up.
 */
package yo.lib.gl.effects.water.real

import android.graphics.Bitmap
import android.view.MotionEvent
import app.menu.MainFragment
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import ocean.OceanLandscape
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import rs.lib.android.pixi.BitmapTexture
import yo.app.RunApp
import java.io.File
import java.nio.file.Files
import kotlin.math.pow

@RunWith(RobolectricTestRunner::class)
class WaterLayerTest {
    private lateinit var fragment: MainFragment
    /**
     * Read anew on each use, so it follows the host after the landscape is replaced; the cast
     * throws if another kind of landscape is shown.
     */
    private val land get() = fragment.getLandscapeHost().landscape as OceanLandscape
    private val water get() = land.waterLayer

    /**
     * Starts the app with the app-data server at a folder holding these placeholder images.
     */
    private fun start(vararg files: String) {
        // Each listed relative path gets the same 4 by 2 PNG, even the .dat file; with no paths
        // the folder stays empty.
        val server = Files.createTempDirectory("appdata").toFile()
        for (f in files) File(server, f).apply { parentFile!!.mkdirs() }.outputStream().use {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // The trailing slash of the folder URI is trimmed off before it becomes the server
        // address.
        System.setProperty("appdata.url", server.toURI().toString().trimEnd('/'))
        fragment = RunApp.fragment(RunApp.start().get())
        RunApp.waitFor { water.isInitialized }
    }

    @After
    fun tearDown() {
        // Clears the server address so it does not carry over into other tests run in the same
        // JVM.
        System.clearProperty("appdata.url")
    }

    /**
     * Paths keep only the part after the first "appdata/", or the whole path when that is missing,
     * and are sorted so lists compare regardless of load order.
     */
    private fun loaded() = water.getRenderer().getTextureManager().textures.filterIsInstance<BitmapTexture>()
        .filter { it.isLoaded }.map { it.path!!.substringAfter("appdata/") }.sorted()

    /**
     * getValue throws when the shader has no uniform of that name.
     */
    private fun uniform(name: String) = water.shader!!.uniforms.getValue(name)

    @Test
    fun winterGivesIceWithIceAndNoiseTexturesSummerLiquidWithFoam() {
        start("water/foam_0.jpg", "water/ice_0.jpg", "water/noise_0.jpg")
        // In the starting season only the foam texture loads.
        RunApp.waitFor { loaded() == listOf("water/foam_0.jpg") }
        assertEquals("water/shaders/water.glsl", water.shader!!.path)
        land.context.seasonId = "winter"
        land.context.apply()
        // Applying winter switches to the ice shader and adds the ice and noise textures, three in
        // all.
        RunApp.waitFor { loaded().size == 3 }
        assertEquals(listOf("water/foam_0.jpg", "water/ice_0.jpg", "water/noise_0.jpg"), loaded())
        val ice = water.shader!!
        assertEquals("water/shaders/ice.glsl", ice.path)
        // Closing the landscape disposes the layer, which gives its shaders back.
        fragment.getLandscapeHost().closeLandscape()
        val renderer = fragment.app.getEngine().getRenderer()
        // A fresh load of the same path gives a new shader object, which shows the ice shader was
        // released when the landscape closed.
        assertNotSame(ice, renderer.getShaderManager().load(renderer, ice.path, listOf()))
    }

    @Test
    fun windAndSkyReachTheShaderWithSunOrMoonByTheHorizon() {
        start()
        val c = land.context
        c.windSpeed = 10f
        c.windDirection = 90f
        c.cloudiness = 0.5f
        c.fogDistance = 37f
        c.fogColor = 0xFF0000
        land.skyModel.sunY = 100f
        c.apply()
        // Wind at 90 degrees moves the offset along x only, so offset[1] stays 0.
        RunApp.waitFor { uniform("offset")[0] > 0f }
        assertEquals(0f, uniform("offset")[1], 1e-6f)
        // Worked value for wind 10: 8^1.5 is 22.63, times 0.836 is 18.92, 9.7 / 18.92 is 0.513,
        // plus 0.03 gives about 0.543.
        assertEquals(0.97f * 10f / (8f.pow(1.5f) * 0.836f) + 0.03f, uniform("params")[2], 1e-5f)
        // fogColor 0xFF0000 becomes the RGB triple (1, 0, 0).
        assertArrayEquals(floatArrayOf(1f, 0f, 0f), uniform("fog_params").copyOf(3), 1e-6f)
        // 0.01^0.1 is about 0.631.
        assertEquals(0.01f.pow(0.1f), uniform("fog_params2")[3], 1e-5f)
        assertEquals(0.25f, uniform("sun_color")[3], 1e-6f)
        // With the sun at y 100, above the horizon, ambient[3] is 1; it becomes 0 once the sun is
        // below.
        assertEquals(1f, uniform("ambient")[3])
        // Below the horizon (y 600) the moon shines on the water.
        land.skyModel.sunY = 700f
        land.skyModel.moonX = 50f
        c.apply()
        RunApp.idle(50)
        assertEquals(0f, uniform("ambient")[3])
        assertEquals(50f, uniform("sun_params")[0])
    }

    @Test
    fun touchLeavesWakepointAndCustomJsonRebuildsMacros() {
        start()
        val root = fragment.requireView()
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; every event
        // goes to the fragment's root view.
        val touch = { a: Int, x: Float, y: Float -> root.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, x, y, 0)) }
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(MotionEvent.ACTION_MOVE, 160f, 235f)
        // single() throws unless exactly one wakepoint exists after the move.
        val p = water.interactiveTouch.wakepoints.values.single()
        // The move point (160, 235) maps to (0.5, 0.5) in wakepoint coordinates.
        assertEquals(0.5f, p.x, 1e-6f)
        assertEquals(0.5f, p.y, 1e-6f)
        touch(MotionEvent.ACTION_UP, 160f, 235f)
        // Lifting the finger removes the wakepoint.
        assertTrue(water.interactiveTouch.wakepoints.isEmpty())

        assertTrue("BEACH" in water.shader!!.macros)
        val info = land.info!!
        // Replaces the landscape's custom JSON with only the sand flag, then invalidates and
        // applies the main info so the layer rebuilds its macros.
        val sand = { on: Boolean ->
            info.customJson = JsonObject(mapOf("sand" to JsonPrimitive(on)))
            info.getMainInfo().invalidateAll()
            info.getMainInfo().apply()
            RunApp.idle(50)
        }
        val season = { id: String -> land.context.seasonId = id; land.context.apply(); RunApp.idle(50) }
        season("winter")
        sand(false)
        assertEquals("water/shaders/ice.glsl", water.shader!!.path)
        // Without sand there is no BEACH macro, while INTERACTIVE is kept on the ice shader too.
        assertFalse("BEACH" in water.shader!!.macros)
        assertTrue("INTERACTIVE" in water.shader!!.macros)
        // The water shader kept from summer comes back with the macros of now.
        season("summer")
        assertEquals("water/shaders/water.glsl", water.shader!!.path)
        // The summer shader returns without BEACH, since sand is still off.
        assertFalse("BEACH" in water.shader!!.macros)
        sand(true)
        assertTrue("BEACH" in water.shader!!.macros)
    }

    @Test
    fun interactiveWaterTurnedOnAfterInitGetsRipplesAndTurnedOffStillReleasesThem() {
        start()
        // A second layer, built with interactive water off, shares the landscape's view and
        // reflection and is added to the land part only after the first layer is initialized.
        val later = WaterLayer(land.view).apply { reflection = land.reflection; showInteractiveWater = false }
        land.landPart.container.addChild(later)
        RunApp.waitFor { later.isInitialized }
        later.showInteractiveWater = true
        RunApp.idle(50)
        // Turning the option on after init both adds the INTERACTIVE macro and loads the ripple
        // normal texture.
        assertTrue("INTERACTIVE" in later.shader!!.macros && later.interactiveTouch.getNormalTexture().isLoaded)
        val first = water.apply { showInteractiveWater = false }
        RunApp.idle(50)
        fragment.getLandscapeHost().closeLandscape()
        // Although the first layer had turned interactive water off, closing the landscape still
        // unloads its normal texture.
        assertFalse(first.interactiveTouch.getNormalTexture().isLoaded)
    }

    @Test
    fun preloadDownloadsNormalsAndWaveDataFromAppdataServer() {
        // The server holds a normal map and a wave data file, each in its own numbered folder.
        start("water/normal_0/normals.png", "water/anim_0/waves.dat")
        land.context.windSpeed = 10f
        land.context.apply()
        // Raising the wind to 10 leaves one WaterLayerLoadTask among the landscape's content
        // loads; single() throws for none or several.
        val task = land.contentLoadTasks.filterIsInstance<WaterLayerLoadTask>().single()
        RunApp.waitFor { task.isFinished && loaded().isNotEmpty() }
        RunApp.idle(50)
        assertTrue(task.isSuccess)
        // The ripple texture comes from the downloaded normal map.
        assertEquals(listOf("water/normal_0/normals.png"), loaded())
        // Low-frequency waves are drawn once the wave data is in.
        assertTrue(uniform("params3")[2] > 0f)
        val prefs = fragment.requireContext().getSharedPreferences("appdata", 0)
        // The downloaded folders are recorded by name in the "appdata" shared preferences.
        assertTrue(prefs.contains("water/anim_0") && prefs.contains("water/normal_0"))
    }
}
