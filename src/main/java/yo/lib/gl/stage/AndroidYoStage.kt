package yo.lib.gl.stage

import android.view.KeyEvent

import androidgl.AndroidRenderer

import k6.a_2

import l6.d_2

import rs.lib.gl.ui.v_2
import rs.lib.gl.ui.w_2
import rs.lib.mp.pixi.e0_2
import rs.lib.mp.pixi.PixiRenderer as n_2

import v5.c_2

import yo.lib.gl.ui.weather.WeatherIconPicker
import yo.lib.gl.ui.weather.WeatherUi

class AndroidYoStage constructor(renderer: n_2) : yo.lib.mp.gl.core.b_2(renderer) {

    val weatherUi by lazy { WeatherUi() }
    val weatherIconPicker by lazy { WeatherIconPicker() }

    /**
     * Casts the renderer, so this stage needs a renderer of that type.
     */
    override fun doCreateFontManager(): c6.b_2 {
        return d_2(getRenderer() as AndroidRenderer)
    }

    override fun doCreateUiManager(): c_2 {
        return w_2(this)
    }

    override fun doDispose() {
        weatherUi.dispose()
        weatherIconPicker.dispose()
        super.doDispose()
    }

    /**
     * Key listeners see the event first, and the UI manager gets it only if no listener consumed
     * it.
     */
    fun onKeyEvent(event: KeyEvent, keyCode: Long): Boolean {
        val e = a_2(event, keyCode)
        onKey.dispatch(e)
        if (e.consumed) return true
        return (uiManager.d() as v_2).h(e)
    }

    companion object {
        @JvmStatic
        val threadInstance: AndroidYoStage get() = e0_2.a() as AndroidYoStage
    }
}
