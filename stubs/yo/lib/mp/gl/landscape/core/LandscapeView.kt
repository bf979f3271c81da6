// Stand-in for the engine's landscape view: the landscape's size, info, sky and renderer as the
// water sees them, its pan/zoom transform (assigned or animated frame by frame), parallax, the
// horizon on screen and how much of a shiner (sun or moon) the landscape occludes.
package yo.lib.mp.gl.landscape.core

import android.os.SystemClock
import rs.lib.mp.pixi.PixiRenderer
import rs.lib.mp.pixi.Point
import sky.SkyModel
import yo.lib.mp.gl.landscape.model.LandscapeTransform
import yo.lib.mp.gl.landscape.model.LandscapeViewInfo

open class LandscapeView(private val landscape: Landscape) {
    val tempPoint = Point()
    var vectorScale = 1f
    var transform: LandscapeTransform? = null
        private set
    var defaultTransform: LandscapeTransform? = null
        private set
    private val parallaxRadius = Point()
    private var animationFrom: LandscapeTransform? = null
    private var animationTarget: LandscapeTransform? = null
    private var animationSpeed = 0f
    private var animationProgress = 0f
    private var lastUpdateMs = 0L

    val isReadyToTransform: Boolean
        get() = landscape.isAttached && !landscape.width.isNaN()

    val isDisposed: Boolean
        get() = landscape.isDisposed

    /**
     * The horizon's y on screen: the manifest's level moved by the transform and the landscape's
     * place on the stage.
     */
    val globalHorizonLevel: Float
        get() {
            val t = transform ?: LandscapeTransform()
            val level = getInfo().getManifest().getHorizonLevel() * t.scale + t.y
            return landscape.localToGlobal(Point(0f, level)).y
        }

    fun getLandscape(): Landscape = landscape

    fun getWidth(): Int = if (landscape.width.isNaN()) 0 else landscape.width.toInt()

    fun getHeight(): Int = if (landscape.height.isNaN()) 0 else landscape.height.toInt()

    fun getInfo(): LandscapeViewInfo = checkNotNull(landscape.info).getMainInfo()

    fun getSkyModel(): SkyModel = landscape.skyModel

    fun getRenderer(): PixiRenderer = landscape.getRenderer()

    fun setLandParallaxRadiusVector(x: Float, y: Float) {
        parallaxRadius.set(x, y)
    }

    fun findShinerOcclusion(x: Float, y: Float, radius: Float): Float = doFindShinerOcclusion(x, y, radius)

    protected open fun doFindShinerOcclusion(x: Float, y: Float, radius: Float): Float = 1f

    /**
     * On attach the view starts from the transform stored for the stage's orientation, or the
     * default one.
     */
    internal fun onAttach() {
        defaultTransform = LandscapeTransform()
        val orientation = landscape.getStage()?.getOrientation()
        val stored = if (orientation == null) null else landscape.info?.getMainInfo()?.getOrientationInfo(orientation)?.transform
        transform = LandscapeTransform(stored ?: LandscapeTransform())
    }

    fun assignTransform(value: LandscapeTransform) {
        animationTarget = null
        transform = LandscapeTransform(value)
    }

    /**
     * Animates to the target; speed is the share of the way covered per millisecond.
     */
    fun animateTransform(target: LandscapeTransform, speed: Float) {
        animationFrom = LandscapeTransform(transform ?: LandscapeTransform())
        animationTarget = LandscapeTransform(target)
        animationSpeed = speed
        animationProgress = 0f
        lastUpdateMs = SystemClock.uptimeMillis()
    }

    /**
     * Called each frame: moves an animated transform on.
     */
    internal fun update() {
        val target = animationTarget ?: return
        val from = checkNotNull(animationFrom)
        val now = SystemClock.uptimeMillis()
        animationProgress = (animationProgress + (now - lastUpdateMs) * animationSpeed).coerceAtMost(1f)
        lastUpdateMs = now
        val p = animationProgress
        transform = LandscapeTransform(from.x + (target.x - from.x) * p, from.y + (target.y - from.y) * p, from.scale + (target.scale - from.scale) * p)
        if (p >= 1f) animationTarget = null
    }
}
