// Stand-in for the developer capture tools (store screenshots, video capture): each opens a plain
// screen that says what was asked.
package app

import app.screen.ScreenActivity
import core.AppContext

class StoreShotsController {
    fun start() {
        ScreenActivity.start(AppContext.getContext(), "Store shots", "started")
    }
}

class VideoCaptureController {
    private var capturing = false

    fun toggle() {
        capturing = !capturing
        ScreenActivity.start(AppContext.getContext(), "Video capture", if (capturing) "on" else "off")
    }
}
