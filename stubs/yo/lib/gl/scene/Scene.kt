// Stand-in for the app's GL scene: the main view, which holds the landscape host, on the stage.
package yo.lib.gl.scene

import landscape.LandscapeContext
import rs.lib.mp.pixi.GlContainer
import yo.lib.gl.stage.LandscapeHost
import yo.lib.mp.gl.core.YoStage
import yo.lib.mp.gl.landscape.core.Landscape

class Scene(val stage: YoStage, context: LandscapeContext) {
    private val mainView = MainView(context)

    init {
        stage.addChild(mainView)
        stage.onResize.add { layout() }
        layout()
    }

    fun getMainView(): MainView = mainView

    fun getLandscape(): Landscape = mainView.getLandscapeHost().landscape

    /**
     * The host is sized once the screen's size is known, so its landscape attaches at that size.
     */
    private fun layout() {
        val w = stage.getRenderer().getWidth()
        val h = stage.getRenderer().getHeight()
        if (w == 0f || h == 0f) return
        mainView.getLandscapeHost().setSize(w, h)
    }

    class MainView(context: LandscapeContext) : GlContainer() {
        private val landscapeHost = LandscapeHost(context)

        init {
            addChild(landscapeHost)
        }

        fun getLandscapeHost(): LandscapeHost = landscapeHost
    }
}
