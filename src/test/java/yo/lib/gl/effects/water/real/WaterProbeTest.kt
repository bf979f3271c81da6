package yo.lib.gl.effects.water.real

import android.graphics.Bitmap
import android.view.MotionEvent as AndroidMotion
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import yo.app.RunApp
import ocean.OceanLandscape
import rs.lib.android.pixi.BitmapTexture
import rs.lib.mp.pixi.MotionEvent
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class WaterProbeTest {
    @Test
    fun probe() {
        val dir = Files.createTempDirectory("appdata").toFile()
        val png: (String) -> Unit = { f -> File(dir, f).apply { parentFile.mkdirs() }.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        listOf("water/normal_0/normals.png", "water/foam_0.jpg", "water/ice_0.jpg", "water/noise_0.jpg").forEach { png(it) }
        File(dir, "water/anim_0").mkdirs(); File(dir, "water/anim_0/waves.dat").writeText("x")
        File(dir, "landscape/ocean").mkdirs(); File(dir, "landscape/ocean/ocean_sound_0.ogg").writeText("x")
        val snd = File(org.robolectric.RuntimeEnvironment.getApplication().filesDir, "appdata/landscape/ocean/ocean_sound_0.ogg").path
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(snd), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0))
        System.setProperty("appdata.url", dir.toURI().toString().trimEnd('/'))
        val activity = RunApp.start().get()
        val f = RunApp.fragment(activity)
        val land = f.getLandscapeHost().landscape as OceanLandscape
        val w = land.waterLayer
        RunApp.waitFor { w.isInitialized && land.preloadTask!!.isFinished }
        RunApp.idle(500)
        println("PROBE preload=${land.preloadTask!!.isSuccess} err=${land.preloadTask!!.error} sound=${w.soundController}")
        println("PROBE shader=${w.shader?.path} macros=${w.shader?.macros}")
        w.shader!!.uniforms.forEach { (k, v) -> println("PROBE u $k=${v.toList()}") }
        val tm = f.getStage().getRenderer().getTextureManager()
        tm.textures.forEach { println("PROBE tex ${(it as? BitmapTexture)?.path} ${(it as? BitmapTexture)?.width} loaded=${(it as? BitmapTexture)?.isLoaded}") }
        val ctx = land.context
        ctx.seasonId = "winter"; ctx.windSpeed = 10f; ctx.windDirection = 90f; ctx.apply()
        RunApp.waitFor { tm.textures.size >= 4 }
        RunApp.idle(500)
        println("PROBE shader=${w.shader?.path} macros=${w.shader?.macros}")
        w.shader!!.uniforms.forEach { (k, v) -> println("PROBE u $k=${v.toList()}") }
        tm.textures.forEach { println("PROBE tex ${(it as? BitmapTexture)?.path} ${(it as? BitmapTexture)?.width} loaded=${(it as? BitmapTexture)?.isLoaded}") }
        println("PROBE hit=${w.getHitRect()?.getRight()} stage target=${f.getStage().onTouch(MotionEvent(AndroidMotion.ACTION_DOWN, 0f, 0f))}")
        f.getStage().onTouch(MotionEvent(AndroidMotion.ACTION_MOVE, 160f, 235f))
        println("PROBE wake=${w.interactiveTouch.wakepoints}")
        val pf = OceanSoundController::class.java.getDeclaredField("player").apply { isAccessible = true }
        val pl = { (pf.get(w.soundController) as android.media.MediaPlayer).isPlaying }
        println("PROBE winter playing=${pl()}")
        ctx.seasonId = "summer"; ctx.apply(); RunApp.idle(100)
        println("PROBE summer playing=${pl()} shader=${w.shader?.path}")
        land.isPlay = false
        println("PROBE paused playing=${pl()}")
        w.showBeach = false; RunApp.idle(100)
        println("PROBE macros=${w.shader?.macros}")
        val sh = w.shader
        f.getLandscapeHost().closeLandscape()
        RunApp.idle(100)
        val r = f.getStage().getRenderer()
        println("PROBE disposed=${w.isDisposed} sameShader=${r.getShaderManager().load(r, "water/shaders/water.glsl", listOf()) === sh}")
        ShadowLog.getLogs().filter { it.msg.contains("Water") || it.msg.contains("rror")|| it.msg.contains("ound") }.forEach { println("LOG ${it.tag}: ${it.msg}") }
    }
}
