/*
 * Holds the organizer's picked landscape as live data for observers.
 */
package t9

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import o9.LandscapeResult

class LandscapeOrganizerViewModel : ViewModel() {
    val resultData = MutableLiveData<LandscapeResult>()
}
