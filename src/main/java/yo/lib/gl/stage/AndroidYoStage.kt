/*
 * Android-specific stage that supplies an AndroidFontManager and GlUiManager, disposes its lazily
 * created weather UI helpers with the stage, and routes Android key events.
 */
package yo.lib.gl.stage

import android.view.KeyEvent

import androidgl.AndroidRenderer

import k6.StageKeyEvent

import l6.AndroidFontManager

import rs.lib.gl.ui.GlUiManager
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Stage

import v5.UiManager

import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.gl.ui.weather.WeatherUi
import yo.lib.mp.gl.core.YoStage

class AndroidYoStage constructor(renderer: PixiRenderer) : YoStage(renderer) {

    /**
     * Created on first access, so doDispose creates these if nothing used them earlier.
     */
    val weatherUi by lazy { WeatherUi() }
    val weatherIconPicker by lazy { WeatherIconPicker() }

    override fun doCreateFontManager(): c6.FontManager {
        // The cast requires the stage's renderer to be an AndroidRenderer.
        return AndroidFontManager(getRenderer() as AndroidRenderer)
    }

    override fun doCreateUiManager(): UiManager {
        return GlUiManager(this)
    }

    override fun doDispose() {
        weatherUi.dispose()
        weatherIconPicker.dispose()
        super.doDispose()
    }

    fun onKeyEvent(event: KeyEvent, keyCode: Long): Boolean {
        val e = StageKeyEvent(event, keyCode)
        // onKey listeners see the key first, and the UI manager's key handler is asked only if
        // none consumed it.
        onKey.dispatch(e)
        if (e.consumed) return true
        return uiManager.keyHandler.handleKey(e)
    }

    /**
     * threadInstance casts the current thread's stage, so it is valid only where that stage is an
     * AndroidYoStage.
     */
    companion object {
        @JvmStatic
        val threadInstance: AndroidYoStage get() = Stage.getThreadInstance() as AndroidYoStage
    }
}
