// Stand-in for the picker of weather icons on the GL side.
package yo.lib.gl.ui.weather

class WeatherIconPicker {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
