/*
 * Manages a HUD "Restore view" button that returns the landscape view to its default transform.
 * The button is active while the landscape is transforming, while the hide timer runs after a
 * transform ends, or while the button is pressed, and only when the host's overlay count is zero.
 * Host, localization, button and timer events all go through updateVisibility. When the active
 * flag changes, the button slides between portraitX (inactive) and landscapeX (active) on a shared
 * X tween, and the controller subscribes to or unsubscribes from landscape switches. dispose
 * detaches all of these listeners.
 */
package app.restore

import animation.Tween
import animation.PositionTween
import timer.HideTimer
import rs.lib.gl.ui.HudButton
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import i18n.Localization
import core.Threads
import core.Logger
import tween.Tweens
import yo.lib.mp.gl.core.Core

class RestoreViewController(
    private val host: HudHost
) {
    private val button: HudButton = HudButton()
    private var active: Boolean = false
    private var hideTimer: HideTimer? = null

    private var positionTween: PositionTween? = null
    private var portraitX: Int = 0
    private var landscapeX: Int = 0
    /**
     * NaN never compares equal, so the first tweenToX call always passes the duplicate check.
     */
    private var targetX: Float = Float.NaN
    /**
     * Set by showWhenReady. The next change of the active flag then sets visibility directly
     * instead of tweening.
     */
    private var showPending: Boolean = false
    private val tweenListener = object : Tween.Listener {
        override fun onAnimationStart(animation: Tween) {
            button.setVisible(true)
        }

        // Once the slide ends, the button stays visible only if it is still active, so sliding out
        // hides it at the end.
        override fun onAnimationEnd(animation: Tween) {
            button.setVisible(active)
        }

        override fun onAnimationCancel(animation: Tween) {
        }

        override fun onAnimationRepeat(animation: Tween) {
        }
    }
    private val timerListener = object : EventListener<Event> {
        override fun onEvent(value: Event) {
            updateVisibility()
        }
    }

    init {
        // Construction fails at once if the host has no stage or the UI manager has no style.
        val uiManager = host.getStage()?.uiManager ?: error("Required value was null.")
        Localization.onChange.add(::onLocaleChange)
        host.getLandscapeController().onLandscapeTransformingChange.add(::onLandscapeTransformingChange)
        button.autoSize = true
        button.init()
        val uiStyle = uiManager.getUiStyle() ?: error("Required value was null.")
        button.getLabel().setFontStyle(uiStyle.getSmallFontStyle())
        button.setHudReadConflict(host.getHudReadConflict())
        val iconTexture = Core.getInstance().getUiAtlas().getTexture("undo")
        button.setIconPlacement(HudButton.ICON_PLACEMENT_START)
        button.setIcon(iconTexture)
        button.onAction.add(::onAction)
        button.onStateChange.add(::onStateChange)
        button.getLabel().setText(Localization.translate("Restore view"))
        updateVisibility()
    }

    private fun onAction(event: Event) {
        Logger.debug("action")
        val controller = host.getApp().getRenderer().getScene().getLandscape()
        val landscapeView = controller.view
        val defaultTransform = landscapeView.defaultTransform ?: return
        // Animates back, covering a thousandth of the way each millisecond.
        landscapeView.animateTransform(defaultTransform, 0.001f)
        // The orientation and info are read here so the posted block clears the transform saved
        // for the current orientation.
        val orientation = controller.getStage()?.getOrientation() ?: error("Required value was null.")
        val info = controller.info ?: error("Required value was null.")
        val mainInfo = info.getMainInfo()
        Threads.controller().post {
            mainInfo.getOrientationInfo(orientation).transform = null
            mainInfo.invalidateAll()
            mainInfo.apply()
        }
        // Stopping the timer lets updateVisibility drop the active state straight away unless a
        // transform or press still holds it.
        hideTimer?.stop()
        updateVisibility()
    }

    /**
     * Subscribed only while active. Switching landscape cancels the pending hide and re-evaluates
     * visibility.
     */
    private fun onLandscapeChange(event: Event) {
        hideTimer?.stop()
        updateVisibility()
    }

    private fun onLandscapeTransformingChange(event: Any?) {
        val transforming = host.getLandscapeController().isLandscapeTransforming()
        // The timer is created lazily with its tick listener attached once. reset before start
        // restarts the countdown each time a transform ends while active.
        if (!transforming && active) {
            val timer = hideTimer ?: run {
                HideTimer(10000L, 1).also {
                    it.onTick.add(timerListener)
                    hideTimer = it
                }
            }
            timer.reset()
            timer.start()
        }
        Logger.debug("onLandscapeTransformingChange, transforming=" + transforming)
        updateVisibility()
    }

    private fun onLocaleChange(event: Event) {
        // The label is refreshed through the host's thread controller, not inside the Localization
        // callback.
        host.getThreadController().post {
            refreshRestoreLabel()
        }
    }

    private fun onStateChange(event: Event) {
        // Re-evaluates on release, because being pressed counts toward the active state.
        if (button.getState() == HudButton.STATE_NORMAL) {
            updateVisibility()
        }
    }

    private fun tweenToX(targetX: Float) {
        // Repeated requests for the same target are ignored, so a running slide is not restarted.
        if (this.targetX == targetX) {
            return
        }
        this.targetX = targetX
        val tween = positionTween
        // The first call only places the button at the target with no animation. Later calls
        // animate from the current position.
        if (tween == null) {
            val tween2 = Tweens.createXTween(button)
            tween2.setDuration(500L)
            this.positionTween = tween2
            button.x = targetX
            tween2.addListener(tweenListener)
            return
        }
        tween.setTargetValue(targetX)
        // A running tween is cancelled and restarted, so a change of direction in mid-slide begins
        // from the current position.
        if (tween.isRunning()) {
            tween.cancel()
        }
        tween.start()
    }

    // Shown while transforming, while the hide timer runs or while pressed, and only when the host count is zero.
    private fun updateVisibility() {
        val transforming = host.getLandscapeController().isLandscapeTransforming()
        val timer = hideTimer
        // Example: transforming is false but the hide timer is running, so transformedRecently is
        // true. With an overlay count of 1, newActive is still false.
        val transformedRecently = transforming || (timer != null && timer.isRunning())
        val stateOk = button.getState() == HudButton.STATE_PRESSED
        val active = transformedRecently || stateOk
        val landscapeMode = host.getOverlayCount() == 0
        val newActive = active && landscapeMode
        // Side effects run only when the flag changes, so the switch listener is added at most
        // once per activation.
        if (this.active == newActive) {
            return
        }
        this.active = newActive
        host.invalidate()
        val switcher = host.getApp().getRenderer().getScene().getMainView().getLandscapeHost()
        if (newActive) {
            switcher.onLandscapeSwitch.add(::onLandscapeChange)
        } else {
            switcher.onLandscapeSwitch.remove(::onLandscapeChange)
        }
        if (showPending) {
            showPending = false
            button.setVisible(newActive)
            return
        }
        if (newActive) {
            // The slide to landscapeX happens only once the button is attached to a parent.
            // Deactivating always slides to portraitX.
            if (button.parent != null) {
                tweenToX(landscapeX.toFloat())
            }
        } else {
            tweenToX(portraitX.toFloat())
        }
    }

    private fun refreshRestoreLabel() {
        val label = button.getLabel()
        label.setText(Localization.translate("Restore view"))
        button.invalidate()
    }

    fun dispose() {
        button.onAction.remove(::onAction)
        button.onStateChange.remove(::onStateChange)
        Localization.onChange.remove(::onLocaleChange)
        host.getLandscapeController().onLandscapeTransformingChange.remove(::onLandscapeTransformingChange)
        val switcher = host.getApp().getRenderer().getScene().getMainView().getLandscapeHost()
        // The switch listener exists only while active, so its presence is checked before removal.
        if (switcher.onLandscapeSwitch.has(::onLandscapeChange)) {
            switcher.onLandscapeSwitch.remove(::onLandscapeChange)
        }
        val timer = hideTimer
        if (timer != null) {
            timer.onTick.remove(timerListener)
            if (timer.isRunning()) {
                timer.stop()
            }
            // Clearing the field lets a later transform end create a fresh timer.
            hideTimer = null
        }
        positionTween?.dispose()
    }

    fun getButton(): HudButton = button

    fun getActive(): Boolean = active

    fun showWhenReady() {
        showPending = true
        updateVisibility()
    }

    /**
     * A new portrait position is applied immediately only while inactive. While active, it takes
     * effect on the next deactivation.
     */
    fun setPortraitX(value: Int) {
        if (portraitX == value) {
            return
        }
        portraitX = value
        if (!active) {
            tweenToX(value.toFloat())
        }
    }

    fun setLandscapeX(value: Int) {
        if (landscapeX == value) {
            return
        }
        landscapeX = value
        // Likewise, a new landscape position moves the button only while it is active.
        if (active) {
            tweenToX(value.toFloat())
        }
    }
}
