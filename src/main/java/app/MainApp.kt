package app

import core.Threads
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

    init {
        requestWeatherUpdate()
    }

    fun getModel(): AppModel = model

    fun getEngine(): Engine = engine

    fun getRenderThread(): ThreadController = Threads.main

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
