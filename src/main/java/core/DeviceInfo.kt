/*
 * True when the screen size class is large or bigger; AppContext must be set first.
 */
package core

import android.content.res.Configuration

object DeviceInfo {
    val isLargeScreen: Boolean
        get() {
            val size = AppContext.getContext().resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
            return size >= Configuration.SCREENLAYOUT_SIZE_LARGE
        }
}
