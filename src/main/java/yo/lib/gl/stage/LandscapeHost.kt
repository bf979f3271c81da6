/*
 * Layout container that shows one landscape at a time, using a shared empty landscape when none is
 * open. The landscape setter tears down the old one, sizes and adds the new one, attaches it once
 * the host is on stage with a known width, syncs play state, and may play a short zoom-in before
 * firing onLandscapeSwitch. doLayout, doStageAdded and doStageRemoved keep the viewport and
 * attachment in step with size, visibility and stage membership.
 */
package yo.lib.gl.stage

import rs.lib.mp.event.Event
import a5.Signal
import rs.lib.mp.pixi.Rectangle

import landscape.LandscapeContext

import rb.EmptyLandscape

import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.model.LandscapeTransform

class LandscapeHost(val context: LandscapeContext) : rs.lib.mp.gl.display.LayoutContainer() {

    /**
     * Built with the host context on first use, which is the landscape initializer below.
     */
    val emptyLandscape by lazy {
        EmptyLandscape().apply {
            init(this@LandscapeHost.context)
        }
    }

    var landscape: Landscape = emptyLandscape
        set(value) {
            // Reassigning the same landscape does nothing, so it is never detached or disposed by
            // mistake.
            if (value == field) return
            val old = field
            if (old.isAttached) {
                old.detach()
                removeChild(old)
            }
            // The empty landscape is reused by closeLandscape, so it is disposed only in
            // doDispose.
            if (old != emptyLandscape) {
                old.dispose()
            }
            // NaN size means the host has not been laid out, and doLayout sets the viewport later.
            if (!width.isNaN() && !height.isNaN()) {
                value.setViewport(width.toInt(), height.toInt())
            }
            val event = LandscapeChangeEvent().apply {
                oldLandscape = old
                newLandscape = value
            }
            field = value
            addChild(value)
            // Attaching needs a stage and a known width, and otherwise doStageAdded or doLayout
            // attaches later.
            if (getStage() != null && !width.isNaN()) {
                value.attach(value.info)
            }
            value.isPlay = isContentPlay
            if (isContentVisible) {
                invalidate()
                apply()
            }

            val view = value.view
            // transform2 starts 5% larger, for example scale 2.0 becomes 2.1, and the view
            // animates back to transform1.
            if (!context.a.x() && view.isReadyToTransform && view.defaultTransform != null) {
                val transform0 = checkNotNull(view.transform)
                val transform1 = LandscapeTransform(transform0)
                val transform2 = LandscapeTransform(transform1).apply {
                    scale *= 1.05f
                }
                view.assignTransform(transform2)
                view.animateTransform(transform1, 1f / 1600)
            }

            // opened and the switch event come last, so listeners see the new landscape fully set
            // up.
            value.opened()
            onLandscapeSwitch.dispatch(event)
        }

    @JvmField
    var onLandscapeSwitch = Signal<Event>()

    fun closeLandscape() {
        landscape = emptyLandscape
    }

    override fun doBeforeChildrenDispose() {
        context.o.e(false)
        landscape.detach()
        super.doBeforeChildrenDispose()
    }

    override fun doContentPlay(isPlay: Boolean) {
        context.setPlay(isPlay)
        landscape.isPlay = isPlay
    }

    override fun doContentVisible(isVisible: Boolean) {
        if (isVisible) {
            invalidate()
        }
    }

    override fun doDispose() {
        context.dispose()
        emptyLandscape.dispose()
        super.doDispose()
    }

    override fun doLayout() {
        // Layout is skipped while hidden, and doContentVisible invalidates so it reruns once
        // visible.
        if (!isContentVisible) {
            return
        }
        if (!width.isNaN() && !height.isNaN()) {
            landscape.setViewport(width.toInt(), height.toInt())
        }
        if (!landscape.isAttached && !width.isNaN()) {
            landscape.attach(landscape.info)
        }
        // Clips drawing to the host's bounds.
        clipRect = Rectangle(0f, 0f, width, height)
    }

    override fun doStageAdded() {
        super.doStageAdded()
        val landscape = landscape
        addChild(landscape)
        // Attaches only if not already attached and the width is known.
        if (landscape.isAttached) return
        if (width.isNaN()) return
        landscape.attach(landscape.info)
    }

    override fun doStageRemoved() {
        val landscape = landscape
        // Child removal happens only for an attached landscape, and doStageAdded adds it back.
        if (landscape.isAttached) {
            landscape.detach()
            removeChild(landscape)
        }
    }
}
