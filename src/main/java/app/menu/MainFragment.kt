/*
 * Builds the GL stage and scene over the fragment's view, places the ocean landscape and the
 * restore button, and starts the renderer; onDestroyView tears them down. A touch goes to the
 * stage first, then to the landscape controller for dragging. The open methods launch
 * ScreenActivity with a translated title, the share chooser or the live wallpaper picker. The
 * landscape chooser's result comes back through onActivityResult and replaces the landscape. As
 * the HUD host, the fragment hands out the stage, engine and main thread, and it counts the open
 * overflow menu as an overlay.
 */
package app.menu

import android.app.Activity
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.Engine
import app.MainApp
import app.restore.HudHost
import app.restore.RestoreViewController
import app.screen.ScreenActivity
import core.Logger
import core.Threads
import landscape.LandscapeContext
import i18n.Localization
import location.LocationInfo
import o9.LandscapeResult
import ocean.OceanLandscape
import rs.lib.gl.ui.HudButton
import rs.lib.gl.ui.HudReadConflict
import rs.lib.mp.pixi.MotionEvent
import rs.lib.mp.thread.ThreadController
import yo.activity.MainActivity
import yo.app.R
import yo.lib.gl.scene.Scene
import yo.lib.gl.stage.AndroidYoStage
import yo.lib.gl.stage.LandscapeHost
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.model.LandscapeInfo
import yo.lib.mp.gl.landscape.model.LandscapeManifest
import yo.lib.mp.gl.landscape.model.WaterConfig
import yo.lib.mp.gl.landscape.model.WaterInfo

/**
 * The main screen: holds the app object, runs the overflow menu and opens the other screens.
 */
class MainFragment : Fragment(), HudHost {
    /**
     * Throws if the fragment is not attached or if its activity is not a MainActivity.
     */
    val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    /**
     * Created with the fragment, before any view exists; its constructor already reads the weather
     * once.
     */
    val app = MainApp()

    private lateinit var overflowMenuController: OverflowMenuController
    private val rateController = RateController()
    private val hudReadConflict = HudReadConflict()
    private val landscapeContext = LandscapeContext()
    /**
     * Set when the menu button opens the overflow menu and cleared by onOverflowMenuClosed;
     * getOverlayCount reports it as one overlay.
     */
    private var menuOpen = false
    /**
     * The lateinit fields are set in onViewCreated; onDestroyView, getStage and
     * getLandscapeController throw if called before it.
     */
    private lateinit var stage: AndroidYoStage
    private lateinit var landscapeController: LandscapeController
    private lateinit var restoreViewController: RestoreViewController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.main_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val renderer = app.getEngine().getRenderer()
        stage = AndroidYoStage(renderer)
        val scene = Scene(stage, landscapeContext)
        renderer.setScene(scene)
        // The landscape host comes from the scene, so the scene must be set on the renderer before
        // the landscape is assigned.
        val landscapeHost = scene.getMainView().getLandscapeHost()
        landscapeController = LandscapeController(this, landscapeHost)
        // Keeps the stage the size of the view on every layout pass, including after rotation.
        view.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> stage.setSize(v.width.toFloat(), v.height.toFloat()) }
        view.setOnTouchListener { _, event -> onTouch(event) }
        landscapeContext.setPlay(true)
        landscapeHost.setContentPlay(true)
        // Starts with the ocean; createLandscape accepts no other id.
        landscapeHost.landscape = createLandscape(OCEAN_ID)
        restoreViewController = RestoreViewController(this)
        stage.addChild(restoreViewController.getButton())
        // The restore button sits 300 to the left of the edge in portrait and 16 from the edge in
        // landscape.
        restoreViewController.setPortraitX(-HUD_BUTTON_HIDDEN_OFFSET)
        restoreViewController.setLandscapeX(HUD_MARGIN)
        // Started last, after the scene, landscape and HUD button are set up.
        renderer.start()

        overflowMenuController = OverflowMenuController(this)
        // Paired with detach() in onDestroyView.
        overflowMenuController.attach()
        view.findViewById<View>(R.id.menu_button).setOnClickListener {
            menuOpen = true
            overflowMenuController.open()
        }
    }

    override fun onDestroyView() {
        // Teardown runs before super.onDestroyView, and the render thread is disposed after the
        // stage and renderer.
        overflowMenuController.detach()
        restoreViewController.dispose()
        stage.dispose()
        app.getEngine().getRenderer().dispose()
        app.getRenderThread().dispose()
        super.onDestroyView()
    }

    /**
     * Still used because LandscapeController starts the landscape chooser with
     * startActivityForResult.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val id = data?.getStringExtra(LandscapeResult.EXTRA_LANDSCAPE_ID)
        // Ignores other request codes, cancelled results and results without an id; an id other
        // than ocean makes createLandscape throw.
        if (requestCode != REQUEST_LANDSCAPE || resultCode != Activity.RESULT_OK || id == null) return
        getLandscapeHost().landscape = createLandscape(id)
    }

    fun getLandscapeHost(): LandscapeHost = app.getEngine().getRenderer().getScene().getMainView().getLandscapeHost()

    /**
     * The landscapes the app has: the ocean.
     */
    private fun createLandscape(id: String): Landscape {
        // Example: "ocean" builds an OceanLandscape with horizon level 600; any other id throws
        // IllegalStateException.
        check(id == OCEAN_ID) { "unknown landscape $id" }
        return OceanLandscape().apply {
            info = LandscapeInfo(id, LandscapeManifest(OCEAN_HORIZON_LEVEL, WaterConfig(), WaterInfo()))
            init(landscapeContext)
        }
    }

    /**
     * A touch goes to the HUD and the water through the stage; unless a HUD button took it, it
     * also drags the landscape.
     */
    private fun onTouch(event: android.view.MotionEvent): Boolean {
        // Built from the masked action, so the pointer-index bits of multi-touch actions are
        // dropped.
        val e = MotionEvent(event.actionMasked, event.x, event.y)
        val target = stage.onTouch(e)
        // The masked action is passed along separately so the controller ends a drag only on
        // ACTION_UP or ACTION_CANCEL.
        if (target !is HudButton) landscapeController.onTouch(e, event.actionMasked)
        // Always true, so the view consumes every touch and keeps receiving the rest of the
        // gesture.
        return true
    }

    override fun getStage(): AndroidYoStage = stage

    override fun getHudReadConflict(): HudReadConflict = hudReadConflict

    override fun getApp(): Engine = app.getEngine()

    /**
     * The HUD uses the shared main controller from Threads, not the app's own render thread
     * controller.
     */
    override fun getThreadController(): ThreadController = Threads.main

    override fun getOverlayCount(): Int = if (menuOpen) 1 else 0

    override fun invalidate() {
        // Posts the frame to the renderer instead of drawing it within the caller's call.
        app.getEngine().getRenderer().post { stage.renderFrame() }
    }

    fun onOverflowMenuClosed() {
        menuOpen = false
        Logger.log("MainFragment.onOverflowMenuClosed()")
    }

    /**
     * Always a new LocationInfo, never null despite the nullable type.
     */
    fun getLocationInfo(): LocationInfo? = LocationInfo()

    override fun getLandscapeController(): LandscapeController = landscapeController

    fun getRateController(): RateController = rateController

    /**
     * Each call returns a new Runnable that opens the Test screen when run.
     */
    fun getTestController(): Runnable = Runnable { openScreen("Test") }

    fun openShare() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is the store link built from this app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + requireActivity().packageName)
        startActivity(Intent.createChooser(intent, Localization.translate("Share")))
    }

    fun openWallpaper() {
        val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
        // Preselects this package's yo.wallpaper.Wallpaper in the system live wallpaper picker.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(requireActivity().packageName, "yo.wallpaper.Wallpaper"))
        startActivity(intent)
    }

    fun openRadar() {
        // Radar, forecast and locations pass the current location id as the screen text; settings,
        // rate and problem report pass none.
        openScreen(Localization.translate("Radar"), app.getModel().getLocation().getId())
    }

    fun openForecast() {
        openScreen(Localization.translate("Weather"), app.getModel().getLocation().getId())
    }

    fun openLocations() {
        openScreen(Localization.translate("Locations"), app.getModel().getLocation().getId())
    }

    fun openSettings() {
        openScreen(Localization.translate("Settings"))
    }

    fun showRateDialog() {
        openScreen(Localization.translate("Rate"))
    }

    fun openProblemReport() {
        openScreen(Localization.translate("Problem?"))
    }

    private fun openScreen(title: String, text: String? = null) {
        // The fragment's activity is the context, so start() adds no new-task flag.
        ScreenActivity.start(requireActivity(), title, text)
    }

    /**
     * An inner class, so it can reach the fragment's activity; rate() passes the package name as
     * text, unlike showRateDialog.
     */
    inner class RateController {
        fun rate() {
            openScreen(Localization.translate("Rate"), requireActivity().packageName)
        }
    }

    companion object {
        /**
         * The request code that onActivityResult matches against the landscape chooser's result.
         */
        const val REQUEST_LANDSCAPE = 1
        const val OCEAN_ID = "ocean"
        private const val OCEAN_HORIZON_LEVEL = 600f
        private const val HUD_MARGIN = 16
        private const val HUD_BUTTON_HIDDEN_OFFSET = 300
    }
}
