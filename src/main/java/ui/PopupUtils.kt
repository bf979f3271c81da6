/*
 * Sets a popup window's elevation, the depth of its shadow.
 */
package ui

import android.widget.PopupWindow

object PopupUtils {
    fun setElevation(popup: PopupWindow, elevation: Float) {
        popup.elevation = elevation
    }
}
