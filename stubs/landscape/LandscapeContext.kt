// Stand-in for the engine's landscape context: the day, weather, wind, fog and light that the
// landscapes show, set by whoever drives the scene; apply() tells the listeners of a change.
package landscape

import a5.Signal
import rs.lib.mp.event.Event

class LandscapeContext {
    val onChange = Signal<Event>()
    var windSpeed = 0f
    var windDirection = 0f
    var seasonId = "summer"
    var cloudiness = 0f
    var precipitationIntensity = 0f
    var fogDistance = 50000f
    var fogColor = 0xFFFFFF
    var ambientColor = 0xFFFFFF
    var isPlay = false
        private set
    var isDisposed = false
        private set

    /**
     * The opening animation switch: x() is true when opening animations are off.
     */
    val a = AnimationSwitch()

    /**
     * The context's clock, which runs while the context plays.
     */
    val o = Clock()

    val fog = Fog()
    val light = Light()
    private val day = Day()
    private val weather = Weather()

    fun getDay(): Day = day

    fun getWeather(): Weather = weather

    fun setPlay(play: Boolean) {
        isPlay = play
        o.e(play)
    }

    fun dispose() {
        o.e(false)
        onChange.removeAll()
        isDisposed = true
    }

    fun apply() {
        onChange.dispatch(Event())
    }

    class AnimationSwitch {
        var isOff = false

        fun x(): Boolean = isOff
    }

    class Clock {
        var isRunning = false
            private set

        fun e(running: Boolean) {
            isRunning = running
        }
    }

    inner class Day {
        fun getSeasonId(): String = seasonId
    }

    inner class Fog {
        val color: Int
            get() = fogColor

        fun getDistance(): Float = fogDistance
    }

    inner class Light {
        fun getAmbientColor(): Int = ambientColor
    }

    inner class Weather {
        val sky = Sky()
        val wind = Wind()
    }

    inner class Sky {
        val precipitation = Precipitation()

        fun getCloudiness(): Float = cloudiness
    }

    inner class Precipitation {
        fun isActive(): Boolean = precipitationIntensity > 0f

        fun getIntensity(): Float = precipitationIntensity
    }

    inner class Wind {
        val direction = Value()
    }

    inner class Value {
        fun getValue(): Float = windDirection
    }
}
