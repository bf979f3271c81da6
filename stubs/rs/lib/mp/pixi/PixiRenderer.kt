// Stand-in for the engine's renderer: a size, a queue of blocks run on the GL thread (the main
// looper here) and a frame loop that renders its stage. Nothing is drawn on screen.
package rs.lib.mp.pixi

import core.Threads
import gl.ShaderManager

abstract class PixiRenderer {
    val id = nextId++
    var stage: Stage? = null
    var isDisposed = false
        private set
    private var width = 0f
    private var height = 0f
    private var running = false
    private val thread = Threads.main

    fun getWidth(): Float = width

    fun getHeight(): Float = height

    fun setSize(w: Float, h: Float) {
        width = w
        height = h
    }

    abstract fun getTextureManager(): TextureManager

    abstract fun getShaderManager(): ShaderManager

    fun post(block: () -> Unit) {
        thread.post {
            if (!isDisposed) block()
        }
    }

    /**
     * Renders a frame about every 16 ms until stopped.
     */
    fun start() {
        if (running) return
        running = true
        scheduleFrame()
    }

    fun stop() {
        running = false
    }

    private fun scheduleFrame() {
        thread.postDelayed(FRAME_MS) {
            if (!running || isDisposed) return@postDelayed
            stage?.renderFrame()
            scheduleFrame()
        }
    }

    open fun dispose() {
        running = false
        isDisposed = true
    }

    companion object {
        const val FRAME_MS = 16L
        private var nextId = 1
    }
}
