// Stand-in for the wave animation of a water landscape: its wave height and whether it runs.
package waves

class WaveController {
    var waveHeight = 0f
    private var playing = false
    var isDisposed = false
        private set

    fun isPlaying(): Boolean = playing

    fun setPlaying(value: Boolean) {
        playing = value
    }

    fun dispose() {
        playing = false
        isDisposed = true
    }
}
