package app.menu

import a5.Signal
import android.content.Intent
import rs.lib.mp.pixi.MotionEvent
import yo.lib.gl.stage.LandscapeHost
import yo.lib.mp.gl.landscape.model.LandscapeTransform
import yo.tv.landscapes.TvLandscapeOrganizerActivity

/**
 * Controls the main screen's landscape: opens the landscape chooser, whose result comes back to
 * the fragment, and pans the landscape with a drag, telling when the user starts and stops
 * transforming it. The transform a drag ends on is stored for the current orientation.
 */
class LandscapeController(private val fragment: MainFragment, private val host: LandscapeHost) {
    val onLandscapeTransformingChange = Signal<Any?>()
    private var transforming = false
    private var lastX = 0f
    private var lastY = 0f

    fun isLandscapeTransforming(): Boolean = transforming

    fun open(a: Any?, b: Any?) {
        fragment.startActivityForResult(Intent(fragment.requireActivity(), TvLandscapeOrganizerActivity::class.java), MainFragment.REQUEST_LANDSCAPE)
    }

    /**
     * The gesture ends only when the last finger lifts or it is cancelled; [action] is the
     * Android event's masked action, so a second finger landing or lifting does not end it.
     */
    fun onTouch(e: MotionEvent, action: Int) {
        val view = host.landscape.view
        val transform = view.transform ?: return
        if (e.isDown()) {
            lastX = e.getX()
            lastY = e.getY()
            setTransforming(true)
        } else if (e.isMove()) {
            view.assignTransform(LandscapeTransform(transform.x + e.getX() - lastX, transform.y + e.getY() - lastY, transform.scale))
            lastX = e.getX()
            lastY = e.getY()
        } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            storeTransform(transform)
            setTransforming(false)
        }
    }

    private fun storeTransform(transform: LandscapeTransform) {
        val landscape = host.landscape
        val info = landscape.info ?: return
        val orientation = landscape.getStage()?.getOrientation() ?: return
        info.getMainInfo().getOrientationInfo(orientation).transform = LandscapeTransform(transform)
    }

    private fun setTransforming(value: Boolean) {
        if (transforming == value) return
        transforming = value
        onLandscapeTransformingChange.dispatch(value)
    }
}
