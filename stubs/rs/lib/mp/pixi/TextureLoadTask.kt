// Stand-in for the renderer's texture load task and its factory.
package rs.lib.mp.pixi

import rs.lib.mp.task.Task

abstract class TextureLoadTask : Task() {
    abstract class Builder {
        abstract fun create(): TextureLoadTask
    }
}
