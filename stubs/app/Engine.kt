// Stand-in for the GL engine: holds the renderer and a stage model whose sky shows the model's
// current clouds value.
package app

import androidgl.AndroidRenderer

class Engine(model: AppModel) {
    private val renderer = AndroidRenderer()
    private val stageModel = StageModel(model.getWeather())

    fun getStageModel(): StageModel = stageModel

    fun getRenderer(): AndroidRenderer = renderer
}

class StageModel(weather: Weather) {
    private val momentWeather = MomentWeather(weather)

    fun getMomentWeather(): MomentWeather = momentWeather
}

class MomentWeather(weather: Weather) {
    val current = CurrentWeather(weather)
}

class CurrentWeather(weather: Weather) {
    private val weatherState = WeatherState(weather)

    fun getWeatherState(): WeatherState = weatherState
}

class WeatherState(weather: Weather) {
    val sky = Sky(weather)
}

class Sky(weather: Weather) {
    val clouds = Clouds(weather)
}

class Clouds(private val weather: Weather) {
    fun getValue(): String? = weather.clouds
}
