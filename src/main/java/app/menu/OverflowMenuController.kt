/*
 * Builds and shows the overflow popup menu over the main content, and dispatches taps on its
 * entries. Each open() rebuilds the item list from license, build flags, remote config, screen,
 * wallpaper state and location. It then measures the widest row and shows a PopupWindow whose list
 * reports to onItemClick and whose refresh, alarm and surprise buttons report to onClick. attach()
 * must run before the surprise button or the Debug item is used, because it creates the lateinit
 * sub-controllers; it also hooks a weather listener on the render thread that keeps the cloudy
 * flag current via the main thread. The configuration listener is added at construction; detach()
 * removes it together with the weather listener.
 */
package app.menu

import android.annotation.SuppressLint
import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.Toast

import base.Analytics
import base.BuildFlags
import core.CrashReporter
import core.Threads

import core.AnalyticsCategory
import core.DeviceInfo
import core.Logger
import core.Platform

import dialog.TrialDialog

import rs.lib.mp.thread.ThreadController

import hints.HintController

import host.Host

import i18n.Localization

import java.util.ArrayList
import java.util.HashMap

import location.LocationIds
import location.RadarRegions

import options.DebugOptions
import options.GeneralOptions
import options.RateOptions

import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener

import store.Store
import store.StoreInfo

import time.TimeUtil

import ui.PopupUtils

import upgrade.UpgradeLauncher

import utils.AndroidUtils

import yo.activity.MainActivity
import yo.app.R
import yo.host.ui.alarm.AlarmListActivity

/**
 * Acts as the click listener for the three buttons in the popup layout; list rows go through
 * itemClickListener instead.
 */
@SuppressLint("RtlHardcoded") class OverflowMenuController(private val fragment: MainFragment) : View.OnClickListener {

    /**
     * Set while a popup shown by open() has not yet gone through closePopup; open() refuses to
     * show a second popup while it is non-null.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Cleared and refilled in place by buildItems; the adapter is given this same list, so a list
     * position in onItemClick indexes straight into it.
     */
    private val items = ArrayList<MenuItem>()
    /**
     * Seeded from the fragment's resources, so the first configuration event only counts if its
     * orientation differs.
     */
    private var orientation = fragment.resources.configuration.orientation
    /**
     * Set by attach and cleared by detach; scheduleCloudCheck and the video capture item do
     * nothing while it is null.
     */
    private var renderThread: ThreadController? = null
    /**
     * Re-derives the cloudy flag whenever the weather model reports a change.
     */
    private val updateListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            scheduleCloudCheck()
        }
    }
    /**
     * True only while updateListener is registered on the weather model, so detach removes it at
     * most once.
     */
    private var listening: Boolean = false
    private val configListener = object : EventListener<Event> {
        override fun onEvent(value: Event?) {
            // The cast throws if anything other than a ConfigurationChangeEvent arrives on
            // onConfigurationChange.
            val e = value as ConfigurationChangeEvent
            val o = orientation
            // Only an orientation flip closes the menu; other configuration changes leave it open.
            // Going from portrait to landscape can add the Locations item on large screens, and
            // the next open() rebuilds the list for it.
            if (o != e.configuration.orientation) {
                orientation = e.configuration.orientation

                if (popupWindow != null) {
                    closePopup()
                }
            }
        }
    }
    /**
     * Both are created in attach(); the surprise button and the Debug item throw if they are used
     * before that.
     */
    private lateinit var debugMenuController: DebugMenuController
    private lateinit var surpriseMenuController: SurpriseMenuController

    /**
     * Whether the current clouds are partly cloudy, fair or mostly cloudy.
     */
    private var cloudy: Boolean = false

    /**
     * Wraps onItemClick once and is reused for every popup.
     */
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id -> onItemClick(parent, view, position, id) }

    init {
        fragment.mainActivity.onConfigurationChange.add(this.configListener)
    }

    /**
     * Handles explicit closes and, through the dismiss listener set in open(), outside taps and
     * back presses. In each case it clears the field so open() can show again, then notifies the
     * fragment.
     */
    private fun closePopup() {
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            popupWindow = null
        }
        fragment.onOverflowMenuClosed()
    }


    /**
     * Resolves and normalizes the current location id and maps three fixed ids to fixed chat URLs.
     * Any other id gives null, which openChat reports to CrashReporter.
     */
    private val chatUrl: String?
        get() {
            val current = fragment.app.getModel().getLocation().getId()
            val id = LocationIds.normalize(Host.getInstance().getLocationService().getLocationManager().resolveId(current))
            if ("498817" == id) {
                return "https://t.me/joinchat/INVITE_CODE_1"
            }
            if ("524901" == id) {
                return "https://t.me/joinchat/INVITE_CODE_2"
            }
            return if ("703448" == id) {
                "https://t.me/joinchat/INVITE_CODE_3"
            } else null
        }

    /**
     * The order of the adds is the on-screen order: sale and developer entries first, then
     * navigation, a separator, share and support entries, and last the optional reader and remote
     * notification entries.
     */
    private fun buildItems() {
        val resources = fragment.requireActivity().resources
        val orientation = resources.configuration.orientation
        val screenProps = Host.getInstance().getRemoteConfig()
        items.clear()

        // The sale entry appears only for free licenses with a nonzero remote percent; for
        // example, 30 fills the placeholder to "Sale! 30% off" before translation.
        if (StoreInfo.getLicense().isFree()) {
            val salePercent = screenProps.getSalePercent()
            if (salePercent != 0L) {
                var text = "Sale! {0}% off"
                text = Localization.format(text, "" + salePercent)
                val i = MenuItem(MENU_SALE, 3, R.drawable.ic_yowindow_24, Localization.translate(text))
                i.buttonText = Localization.translate("Get Full Version")
                items.add(i)
            }
        }

        // Test and Debug use the same pair of conditions, so they always appear together.
        if (BuildFlags.isDebug || DebugOptions.isEnabled()) {
            val i = MenuItem(MENU_TEST, -1, "Test")
            i.emoji = "\uD83D\uDE80"
            items.add(i)
        }

        if (DebugOptions.isEnabled() || BuildFlags.isDebug) {
            val i = MenuItem(MENU_DEBUG, -1, "Debug")
            i.emoji = "\uD83C\uDF5E"
            items.add(i)
        }

        if (BuildFlags.isDeveloper) {
            if (BuildFlags.isStoreShots) {
                items.add(MenuItem(MENU_ITEM_STORE_SHOTS, -1, Localization.translate("Store shots")))
            }
            if (BuildFlags.isVideoCapture) {
                items.add(MenuItem(MENU_ITEM_VIDEO_CAPTURE, -1, Localization.translate("Video capture")))
            }
        }

        // Locations appears only on large screens in landscape.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && DeviceInfo.isLargeScreen) {
            items.add(MenuItem(MENU_ITEM_LOCATIONS, R.drawable.ic_location_city_grey_24dp, Localization.translate("Locations")))
        }

        if (screenProps.getBoolean("show_landscape_menu_item")) {
            items.add(MenuItem(MENU_LANDSCAPE, R.drawable.ic_landscape_gray600_24dp, Localization.translate("Landscape")))
        }

        items.add(MenuItem(MENU_ITEM_FORECAST, R.drawable.ic_cloud_queue_grey_24dp, Localization.translate("Weather")))
        val weatherProvider = fragment.getLocationInfo()
        val isRadarSupported = weatherProvider?.isRadarSupported() ?: false
        // The remote flag forces the radar entry on; otherwise it follows provider support, and a
        // null provider counts as unsupported.
        var showRadar = if (screenProps.getBoolean("foreca_radar_enabled")) true else isRadarSupported

        val isAmazon = StoreInfo.store == Store.AMAZON
        if (isAmazon) {
            showRadar = false
        }

        var icon = R.drawable.ic_map_grey600_24dp
        var label = Localization.translate("Map")
        // The label is chosen separately from showRadar. For example, a provider without radar
        // support whose region is in RadarRegions gets the radar icon and the "Radar" label, but
        // the entry is shown only if the remote flag is on.
        if (isRadarSupported || weatherProvider != null && RadarRegions.contains(weatherProvider.getRegion())) {
            icon = R.drawable.ic_radar_grey600_24dp
            label = Localization.translate("Radar")
        }

        if (showRadar) {
            items.add(MenuItem(MENU_ITEM_RADAR, icon, label))
        }

        // When translation returns the key unchanged, the label becomes "Settings".
        var text = Localization.translate("Options")
        if (text == "Options") {
            text = "Settings"
        }
        items.add(MenuItem(MENU_ITEM_SETTINGS, R.drawable.ic_settings_vector_grey600_24dp, text))

        items.add(MenuItem.separator())

        items.add(MenuItem(MENU_ITEM_SHARE, R.drawable.ic_share_grey600_24dp, Localization.translate("Share")))

        // The wallpaper entry needs API 16 or later and is skipped for the excluded store.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && StoreInfo.store != Store.AMAZON) {
            val wm = WallpaperManager.getInstance(fragment.activity)
            if (wm != null) {
                // Reading wallpaperInfo may throw; a failure is treated as no live wallpaper set.
                val info: WallpaperInfo? = try { wm.wallpaperInfo } catch (e: Exception) { null }

                var isActive = false
                if (info != null) {
                    // Counts as active only when the current live wallpaper is the app's own
                    // service and Host also reports it active.
                    isActive = "yo.wallpaper.Wallpaper" == info.serviceName && Host.getInstance().isWallpaperActive()
                }

                val component = ComponentName(fragment.requireActivity().packageName, "yo.wallpaper.Wallpaper")
                val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER)
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component)
                val activity = fragment.requireActivity()
                val live = AndroidUtils.canResolve(activity, intent)
                // Offered only when the app's wallpaper is not already running and some activity
                // resolves the change-live-wallpaper intent.
                var showMenuItem = !isActive && live

                // On N and later a disallowed wallpaper change hides the entry, and on M and later
                // an unsupported wallpaper does too. Any exception from these checks also hides
                // it.
                try {
                    val sdk = Build.VERSION.SDK_INT
                    if (sdk >= Build.VERSION_CODES.N) {
                        val isAllow = wm.isSetWallpaperAllowed
                        if (!isAllow) {
                            showMenuItem = false
                        }
                    }
                    if (sdk >= Build.VERSION_CODES.M) {
                        val isSupported = wm.isWallpaperSupported
                        if (!isSupported) {
                            showMenuItem = false
                        }
                    }
                } catch (e: Exception) {
                    showMenuItem = false
                }

                if (showMenuItem) {
                    items.add(MenuItem(MENU_ITEM_WALLPAPER, R.drawable.ic_now_wallpaper_grey600_24dp, Localization.translate("Wallpaper")))
                }
            }
        }

        if (!StoreInfo.isRateHidden) {
            // The Rate entry disappears after its first tap (markRateTapped in onItemClick) unless
            // RateOptions keeps it always shown.
            val showRate = RateOptions.isAlwaysShown() || !GeneralOptions.isRateTapped()
            if (showRate) {
                var text = "Rate YoWindow"
                text = Localization.translate(text)
                items.add(MenuItem(MENU_ITEM_RATE, R.drawable.ic_heart_outline_grey600_24dp, text))
            }
        }

        items.add(MenuItem(MENU_ITEM_PROBLEM, R.drawable.ic_ambulance, Localization.translate("Problem?")))

        // Either of the two package names counts as installed.
        val hasFbReader = AndroidUtils.isPackageInstalled(mainActivity, "org.geometerplus.zlibrary.ui.android") || AndroidUtils.isPackageInstalled(mainActivity, "com.fbreader")

        val billing = StoreInfo.getLicense()

        // Needs a free license that is not unlimited. Developer builds show it regardless of the
        // remote flag or install state; other builds need the remote flag on and neither package
        // installed. Store-shot and video-capture builds never show it.
        val showFbReader = billing.isFree() && !billing.isUnlimited() && (BuildFlags.isDeveloper || !hasFbReader && screenProps.getBoolean("fb_reader_show_menu_item")) && !BuildFlags.isStoreShots && !BuildFlags.isVideoCapture
        if (showFbReader) {
            val label = screenProps.getString("fb_reader_menu_item_text")
            items.add(MenuItem.separator())
            items.add(MenuItem(MENU_ITEM_FB_READER, 2, R.drawable.ic_fb_reader, label))
        }

        val notificationText = screenProps.getString("overflow_notification_text")
        // Null or empty remote text skips the entry.
        if ("" != notificationText && notificationText != null) {
            // The entry counts as an ad unless the remote not-ad flag is set, and ads reach only
            // free licenses. For example, not-ad true gives headFlag 0 and the entry is shown to
            // every license.
            val isAd = !screenProps.getBoolean("overflow_notification_not_ad")
            if (!isAd || billing.isFree()) {
                val headFlag = if (isAd) 2 else 0
                items.add(MenuItem(MENU_ITEM_NOTIFICATION, headFlag, R.drawable.ic_yowindow_24, Localization.translate(notificationText)))
            }
        }
    }

    /**
     * Shows menu
     */
    fun open() {
        Logger.log("OverflowMenuController.open()")

        // The list is rebuilt before the already-open check, so this call refills items even when
        // it then returns early.
        buildItems()

        val oldPopup = popupWindow
        if (oldPopup != null) {
            Logger.warning("Popup menu is already open")
            return
        }

        // Reports user interaction before any view work.
        Platform.getInstance().getInteractionTracker().onUserInteraction()
        val inflater = fragment.layoutInflater
        val popupView = inflater.inflate(R.layout.overflow_menu_layout, null)
        val button = popupView.findViewById<View>(R.id.refresh)
        button.setOnClickListener(this)

        popupView.findViewById<View>(R.id.alarm).setOnClickListener(this)
        popupView.findViewById<View>(R.id.surprise).setOnClickListener(this)

        val listView = popupView.findViewById<ListView>(R.id.overflow_menu_list)

        val adapter = MenuAdapter(mainActivity, items)
        listView.adapter = adapter

        listView.onItemClickListener = itemClickListener

        // Measures every row with the companion helper so the list width can fit the widest entry.
        val maxWidth = measureMaxWidth(fragment.requireActivity(), adapter)

        // widen the list slightly beyond its widest item
        var params = listView.layoutParams
        // For example, a widest row of 200 px gives 210 px.
        params.width = (maxWidth * 1.05f).toInt()

        //Create a window with our parameters
        val popupWindow = PopupWindow(fragment.activity)
        popupWindow.contentView = popupView

        // setWindowLayoutMode below replaces these absolute sizes with WRAP_CONTENT in the request
        // to the window manager.
        popupWindow.width = 500
        popupWindow.height = 500

        //Make Inactive Items Outside Of PopupWindow
        popupWindow.isFocusable = true

        //Set the background of the window
        popupWindow.setBackgroundDrawable(fragment.requireActivity().resources.getDrawable(R.drawable.overflow_rect))
        popupWindow.isOutsideTouchable = true
        PopupUtils.setElevation(popupWindow, 8f)
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Routes outside-tap and back dismissals through closePopup, so the field is cleared and
        // the fragment notified.
        popupWindow.setOnDismissListener { closePopup() }

        val parent = fragment.requireActivity().findViewById<View>(R.id.main_content)
        // A 4-unit inset scaled by density; for example, dpiScale 2.0 gives 8 px from both the top
        // and the side edge.
        val offset = (4 * fragment.app.getEngine().getRenderer().uiManager.dpiScale).toInt()

        popupWindow.animationStyle = R.style.PopupAnimation

        //Display the popup
        try {
            // Anchors the popup at the top-right, or at the top-left in RTL locales.
            val gravity = (Gravity.TOP or if (Localization.isRtl) Gravity.LEFT else Gravity.RIGHT)
            popupWindow.showAtLocation(parent, gravity, offset, offset)
        } catch (e: Exception) {
            Logger.error(e)
        }

        // Assigned after the show attempt whether or not it threw, so later open() calls return
        // early until closePopup runs.
        this.popupWindow = popupWindow
        HintController.onMenuShown()
    }

    /**
     * Stops listening to configuration and weather changes.
     */
    fun detach() {
        fragment.mainActivity.onConfigurationChange.remove(this.configListener)

        if (listening) {
            listening = false
            fragment.app.getModel().getWeather().onChange.remove(updateListener)
        }
        // Clearing the render thread makes any later weather event a no-op in scheduleCloudCheck.
        renderThread = null
    }

    private fun share() {
        val props = HashMap<String, String>()
        props["name"] = "menu_share"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, props)
        fragment.openShare()
    }

    /**
     * Reached from the refresh button and from MENU_ITEM_REFRESH; logs analytics before requesting
     * the update.
     */
    private fun updateWeather() {
        Logger.log("OverflowMenuController.onUpdateWeather()")
        val props = HashMap<String, String>()
        props["name"] = "menu_update_weather"
        Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, props)
        fragment.app.requestWeatherUpdate()
    }

    private fun openChat() {
        val chatUrl = chatUrl
        if (chatUrl == null) {
            CrashReporter.logException(IllegalStateException("chat url is null"))
            return
        }
        AndroidUtils.openUrl(chatUrl)
    }

    /**
     * Runs on the render thread, called from attach's posted block and from updateListener. It
     * reads the current cloud value from the stage model there and posts the result, so cloudy is
     * only written on the main thread. For example, "fair" gives true and any other value gives
     * false.
     */
    private fun scheduleCloudCheck() {
        val task = renderThread

        if (task == null) return

        if (task.isDisposed()) return

        val forecastDay = fragment.app.getEngine().getStageModel()
        val state = forecastDay.getMomentWeather().current
                .getWeatherState().sky
                .clouds.getValue()
        val isCloudy = "partlyCloudy" == state || "fair" == state || "mostlyCloudy" == state
        Threads
                .main
                .post { setCloudy(isCloudy) }
    }

    /**
     * Each button closes the popup first, then acts; the surprise action needs attach to have run.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.refresh -> {
                closePopup()
                updateWeather()
            }
            R.id.alarm -> {
                closePopup()
                openAlarm()
            }
            R.id.surprise -> {
                closePopup()
                surpriseMenuController.open()
            }
        }
    }

    fun getFragment(): MainFragment {
        return this.fragment
    }

    /**
     * Creates the sub-controllers and starts listening to weather changes on the render thread.
     */
    fun attach() {
        val app = fragment.app
        // The sub-controllers are created here rather than in the constructor, so they exist only
        // after attach.
        debugMenuController = DebugMenuController(app)
        surpriseMenuController = SurpriseMenuController(this)
        val task = app.getRenderThread()
        task.post {
            // Runs on the render thread; if detach ran or the thread was disposed before this ran,
            // the listener is not added and the listening flag stays false so detach skips removal.
            if (renderThread == null || renderThread!!.isDisposed()) return@post
            scheduleCloudCheck()
            listening = true
            app.getModel().getWeather().onChange.add(updateListener)
        }
        // Assigned after posting; the render thread is the main looper, so the posted block runs
        // after this and sees the task unless detach cleared it.
        renderThread = task
    }

    /**
     * Public, so it can be called from outside as well as from the alarm button.
     */
    fun openAlarm() {
        Logger.log("OverflowMenuController.onAlarmSettings()")
        AlarmListActivity.start(mainActivity)
    }

    /**
     * Reflects the last main-thread update from scheduleCloudCheck; false until the first check
     * completes.
     */
    fun isCloudy(): Boolean {
        return cloudy
    }

    val mainActivity: MainActivity
        get() = fragment.mainActivity

    /**
     * Dispatch runs through an if chain, then a when over the id, then the Test and Debug checks.
     * Ids are distinct, so at most one action runs per tap. The popup closes at the end, except on
     * the early return in the Rate case.
     */
    private fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val props = Host.getInstance().getRemoteConfig()
        val item = items[position]
        // Type 1 rows are ignored, and the popup stays open.
        if (item.type == 1) return
        val billing = StoreInfo.getLicense()
        val itemId = item.id
        val app = fragment.app

        if (itemId == MENU_ITEM_RADAR) {
            // Unlocked or unlimited licenses and developer builds open the radar directly;
            // everyone else gets the trial dialog.
            if (billing.isRadarUnlocked() || billing.isUnlimited() || BuildFlags.isDeveloper) {
                fragment.openRadar()
            } else {
                val now = TimeUtil.now()
                var trialStartTime = GeneralOptions.getRadarTrialStart()
                if (BuildFlags.isDebug) {
                    // reset days left in debug builds
                    GeneralOptions.setRadarDaysLeft(0)
                }
                var daysLeft = GeneralOptions.getRadarDaysLeft()
                // Lowers the stored count by one on this tap when a trial start is recorded and
                // daysBetween reports a nonzero gap. For example, 3 days left with a start two
                // days ago saves 2.
                if (daysLeft != 0 && TimeUtil.daysBetween(trialStartTime, now) != 0L && trialStartTime != 0L) {
                    daysLeft = daysLeft - 1
                    GeneralOptions.setRadarDaysLeft(daysLeft)
                }

                val banner = TrialDialog(fragment, Localization.translate("Radar") + "/" + Localization.translate("Map"),
                        Localization.translate("See where rain and clouds are moving."), 3)
                banner.setImageResource(R.drawable.radar_preview)
                banner.setImageUrl("http://images.example/img/forever/radar_preview", "ru")
                banner.setCloseable(false)
                banner.setDaysLeft(daysLeft)

                // A negative count is reported to CrashReporter with its value, and the dialog is
                // still shown.
                if (daysLeft < 0) {
                    val message = "daysLeft < 0"
                    CrashReporter.setInt("daysLeft", daysLeft)
                    CrashReporter.logException(Exception(message))
                }

                val isDebug = BuildFlags.isDebug
                if (isDebug) {
                    trialStartTime = 0L
                }
                // The trial is offered while days are left outside debug builds, unless a trial
                // started today is more than 30 minutes (30 * 60 * 1000 ms) old; a start time of 0
                // (never taken) is not today, so a user with days left can take it.
                if (!(daysLeft > 0 && !isDebug && (!TimeUtil.isToday(trialStartTime) || !(now - trialStartTime > 30 * 60 * 1000)))) {
                    banner.disableTrial()
                }

                // Taking the trial stores now as the start, which drives the 30-minute window and
                // the decrement on later taps, then opens the radar.
                banner.setOnTrialListener {
                    GeneralOptions.setRadarTrialStart(now)
                    fragment.openRadar()
                }
                banner.show()
            }
        }
        if (itemId == MENU_ITEM_STORE_SHOTS) {
            app.getStoreShotsController().start()
        }

        if (itemId == MENU_ITEM_VIDEO_CAPTURE) {
            // The video capture toggle is posted to the render thread and does nothing after
            // detach.
            val controller = renderThread
            controller?.post { app.getVideoCaptureController().toggle() }
        } else if (itemId == MENU_LANDSCAPE) {
            val map = HashMap<String, String>()
            map["name"] = "menu_open_landscape"
            Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
            fragment.getLandscapeController().open(null, null)
        } else if (itemId == MENU_ITEM_FORECAST) {
            fragment.openForecast()
        } else if (itemId == MENU_ITEM_LOCATIONS) {
            fragment.openLocations()
        } else if (itemId == MENU_ITEM_CHAT) {
            openChat()
        }

        // The ids handled in the if chain above never match these cases.
        when (itemId) {
            MENU_ITEM_SETTINGS -> fragment.openSettings()
            MENU_ITEM_SHARE -> share()
            MENU_ITEM_REFRESH -> updateWeather()
            MENU_ITEM_WALLPAPER -> {
                val map = HashMap<String, String>()
                map["name"] = "menu_open_wallpaper"
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
                fragment.openWallpaper()
            }
            MENU_ITEM_RATE -> {
                val map = HashMap<String, String>()
                map["name"] = "menu_rate"
                Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
                GeneralOptions.markRateTapped()
                // Without the remote five_star_trick flag, the fragment's rate dialog shows and
                // the method returns before closePopup. With the flag, the rate controller handles
                // the tap.
                if (!props.getBoolean("five_star_trick")) {
                    fragment.showRateDialog()
                    return
                }
                fragment.getRateController().rate()
            }
            MENU_ITEM_PROBLEM -> fragment.openProblemReport()
            MENU_ITEM_FB_READER -> {
                // Uses the remote URL, except that one store gets a fixed URL instead. A null URL
                // skips both the launch and the analytics event.
                var url = props.getString("fb_reader_menu_item_url")
                if (StoreInfo.store == Store.HUAWEI) {
                    url = "https://appgallery.huawei.com/#/app/APP_ID?subsource=APP_ID"
                }
                if (url != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    mainActivity.startActivity(intent)
                    val map = HashMap<String, String>()
                    map["name"] = "fb_reader_menu_item_tap"
                    Analytics.logEvent(AnalyticsCategory.CATEGORY_ACTION, map)
                }
            }
            MENU_ITEM_NOTIFICATION -> {
                val url = props.getString("overflow_notification_url")
                if (url != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    // If no activity handles the URL, a translated error toast is shown instead.
                    try {
                        mainActivity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(mainActivity, Localization.translate("Error"), Toast.LENGTH_SHORT).show()
                    }

                }
            }
            MENU_SALE -> UpgradeLauncher.open(fragment.requireActivity(), false)
        }

        // Debug uses debugMenuController, which exists only after attach.
        if (itemId == MENU_TEST) {
            fragment.getTestController().run()
        }
        if (itemId == MENU_DEBUG) {
            debugMenuController.show()
        }
        closePopup()
    }

    /**
     * Called on the main thread from the task posted in scheduleCloudCheck.
     */
    fun setCloudy(p: Boolean) {
        cloudy = p
    }

    companion object {
        /**
         * Ids compared in onItemClick; every value is distinct, so each tap reaches at most one
         * branch.
         */
        const val MENU_ITEM_SETTINGS = 1
        const val MENU_ITEM_SHARE = 2
        const val MENU_ITEM_REFRESH = 4
        const val MENU_ITEM_WALLPAPER = 5
        const val MENU_ITEM_CHAT = 22
        const val MENU_ITEM_RATE = 10
        const val MENU_ITEM_PROBLEM = 11
        const val MENU_ITEM_RADAR = 12
        const val MENU_ITEM_FB_READER = 18
        const val MENU_ITEM_NOTIFICATION = 16
        const val MENU_ITEM_LOCATIONS = 21
        const val MENU_ITEM_STORE_SHOTS = 14
        const val MENU_ITEM_VIDEO_CAPTURE = 15
        const val MENU_ITEM_FORECAST = 20
        const val MENU_DEBUG = 102
        const val MENU_LANDSCAPE = 17
        const val MENU_SALE = 19
        const val MENU_TEST = 101

        /**
         * Returns the widest measured row in pixels, or 0 for an empty adapter.
         */
        fun measureMaxWidth(context: Context, adapter: Adapter): Int {
            var maxWidth = 0
            var itemView: View? = null
            // A throwaway parent so the adapter can inflate rows with proper layout params.
            val fakeParent = FrameLayout(context)
            val itemCount = adapter.count
            for (i in 0 until itemCount) {
                // Passes the previous row as convertView so the adapter can reuse one view across
                // all measurements.
                itemView = adapter.getView(i, itemView, fakeParent)
                // Both specs of 0 are MeasureSpec.UNSPECIFIED, so each row reports its natural
                // width.
                itemView.measure(0, 0)
                val width = itemView.measuredWidth
                if (width > maxWidth) {
                    maxWidth = width
                }
            }
            return maxWidth
        }
    }
}
