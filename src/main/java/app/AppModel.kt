package app

import a5.Signal
import rs.lib.mp.event.Event

/**
 * The selected location and its current weather.
 */
class AppModel {
    private val location = Location("#home")
    private val weather = Weather()

    fun getLocation(): Location = location

    fun getWeather(): Weather = weather
}

class Location(private val id: String) {
    fun getId(): String = id
}

class Weather {
    val onChange = Signal<Event>()

    /**
     * The sky's clouds value, e.g. "fair", "partlyCloudy", "mostlyCloudy"; null when unknown.
     */
    var clouds: String? = null
}
