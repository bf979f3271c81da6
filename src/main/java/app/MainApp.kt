package app

import android.os.Looper
import rs.lib.mp.event.Event
import rs.lib.mp.thread.ThreadController

/**
 * The app object: the model, the engine that shows it, and the developer tools.
 */
class MainApp {
    private val model = AppModel()
    private val engine = Engine(model)
    private val storeShotsController = StoreShotsController()
    private val videoCaptureController = VideoCaptureController()

    /**
     * The GL thread, which is the main looper here; disposed with the main screen.
     */
    private val renderThread = ThreadController(Looper.getMainLooper())

    init {
        requestWeatherUpdate()
    }

    fun getModel(): AppModel = model

    fun getEngine(): Engine = engine

    fun getRenderThread(): ThreadController = renderThread

    fun getStoreShotsController(): StoreShotsController = storeShotsController

    fun getVideoCaptureController(): VideoCaptureController = videoCaptureController

    /**
     * Reads the current weather from the weather source and tells the weather's listeners.
     */
    fun requestWeatherUpdate() {
        val weather = model.getWeather()
        weather.clouds = WeatherSource.readClouds()
        weather.onChange.dispatch(Event())
    }
}
