// Stand-in for the engine's landscape: its lifecycle, init with a context, attach to an info
// (then a preload of its content), detach, dispose, and the info, context and play changes handed
// to the do* hooks of a concrete landscape. Land and sky parts hold what it shows.
package yo.lib.mp.gl.landscape.core

import a5.Signal
import core.Logger
import landscape.LandscapeContext
import projection.Projector
import rs.lib.mp.event.Event
import rs.lib.mp.gl.display.LayoutContainer
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.Task
import sky.SkyModel
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeInfoDelta

abstract class Landscape : LayoutContainer() {
    lateinit var context: LandscapeContext
        private set
    lateinit var skyModel: SkyModel
        private set
    lateinit var view: LandscapeView
    var info: LandscapeInfo? = null
    var projector = Projector()
    val landPart = LandscapePart()
    val skyPart = SkyPart()
    val onPlayChange = Signal<Any?>()
    val contentLoadTasks = ArrayList<Task>()
    var preloadTask: CompositeTask? = null
        private set
    var isAttached = false
        private set
    var isOpened = false
        private set

    var isPlay = false
        set(value) {
            if (field == value) return
            field = value
            doPlayChange(value)
            onPlayChange.dispatch(value)
        }

    private val onInfoChange = { delta: LandscapeInfoDelta? -> doInfoChange(delta ?: LandscapeInfoDelta()) }
    private val onContextChange = { _: Event? -> doLandscapeContextChange() }

    /**
     * Initialises the landscape with its context.
     */
    fun init(context: LandscapeContext) {
        this.context = context
        skyModel = SkyModel(context)
        addChild(landPart.container)
        context.onChange.add(onContextChange)
        ensureInit()
    }

    /**
     * Attaches to an info, then preloads what the landscape contributes.
     */
    fun attach(info: LandscapeInfo?) {
        this.info = info
        info?.onChange?.add(onInfoChange)
        doAttach()
        doAfterAttach()
        isAttached = true
        view.onAttach()
        doLandscapeContextChange()
        Logger.log("${javaClass.simpleName}.attach(), info=${info?.id}")
        val task = CompositeTask()
        task.name = "Landscape.preload"
        doContributePreloadTask(task)
        preloadTask = task
        task.start()
    }

    fun detach() {
        info?.onChange?.remove(onInfoChange)
        isAttached = false
        preloadTask?.cancel()
        Logger.log("${javaClass.simpleName}.detach(), info=${info?.id}")
    }

    fun setViewport(width: Int, height: Int) {
        setSize(width.toFloat(), height.toFloat())
    }

    fun opened() {
        isOpened = true
    }

    fun contentLoadTaskStart(task: Task) {
        contentLoadTasks.add(task)
        Logger.log("Landscape.contentLoadTaskStart(), task=$task")
    }

    override fun doRender(transform: FloatArray) {
        view.update()
    }

    override fun doDispose() {
        context.onChange.remove(onContextChange)
        preloadTask?.cancel()
    }

    protected open fun doAttach() {
    }

    protected open fun doAfterAttach() {
    }

    protected open fun doContributePreloadTask(parent: CompositeTask) {
    }

    protected open fun doInfoChange(delta: LandscapeInfoDelta) {
    }

    protected open fun doLandscapeContextChange() {
    }

    protected open fun doPlayChange(playing: Boolean) {
    }

    open fun setupScreenshot(shotId: String, callback: Runnable) {
        callback.run()
    }

    open fun setupVideoCapture(trackId: String) {
    }
}
