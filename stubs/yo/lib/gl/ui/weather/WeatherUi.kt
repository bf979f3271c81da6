// Stand-in for the GL weather UI resources of a stage.
package yo.lib.gl.ui.weather

class WeatherUi {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
