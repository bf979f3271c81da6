// Stand-in for the weather provider's info about a location: reads the current location's radar
// support and region from a local JSON file, filesDir/location/current.json, e.g.
// {"radar": false, "region": "eu"}. With no file or no key, radar is supported and the region unknown.
package location

import core.AppContext
import org.json.JSONObject
import java.io.File

class LocationInfo {
    private val json = File(AppContext.getContext().filesDir, "location/current.json").let { if (it.exists()) JSONObject(it.readText()) else JSONObject() }

    fun isRadarSupported(): Boolean = json.optBoolean("radar", true)

    fun getRegion(): String? = json.optString("region", null)
}
