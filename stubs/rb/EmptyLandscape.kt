// Stand-in for the engine's empty landscape, shown when no landscape is open: it draws nothing.
package rb

import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView

class EmptyLandscape : Landscape() {
    override fun doInit() {
        view = LandscapeView(this)
    }
}
