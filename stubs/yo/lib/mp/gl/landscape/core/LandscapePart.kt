// Stand-in for the engine's landscape parts: a part draws into its container, is initialised before
// its first frame, is told when it comes on the stage and may hold other parts; the land part holds the land content and the sky part the sky's clear colour.
package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.GlContainer
import sky.ClearColor

open class LandscapePart {
    val container: GlContainer = object : GlContainer() {
        override fun doInit() {
            this@LandscapePart.doInit()
        }

        override fun doStageAdded() {
            this@LandscapePart.doStageAdded()
        }
    }
    var parent: LandscapePart? = null
        private set

    fun add(part: LandscapePart) {
        part.parent = this
        container.addChild(part.container)
    }

    fun remove(part: LandscapePart) {
        part.parent = null
        container.removeChild(part.container)
    }

    /**
     * Called before the part's first frame, once it is on the stage.
     */
    protected open fun doInit() {
    }

    protected open fun doStageAdded() {
    }
}

class SkyPart : LandscapePart() {
    val clearColor = ClearColor()
}
