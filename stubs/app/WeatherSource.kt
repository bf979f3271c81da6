// Stand-in for the weather source: reads the current weather from a local JSON file,
// filesDir/weather/current.json, e.g. {"clouds": "partlyCloudy"}.
package app

import core.AppContext
import org.json.JSONObject
import java.io.File

object WeatherSource {
    fun readClouds(): String? {
        val file = File(AppContext.getContext().filesDir, "weather/current.json")
        if (!file.exists()) return null
        return JSONObject(file.readText()).optString("clouds", null)
    }
}
