package o9

import android.content.Intent

/**
 * The landscape picked in the organizer.
 */
class LandscapeResult(val landscapeId: String) {
    fun applyTo(intent: Intent) {
        intent.putExtra(EXTRA_LANDSCAPE_ID, landscapeId)
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"
    }
}
