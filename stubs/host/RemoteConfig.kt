// Stand-in for the remote config service: reads keys from a local JSON file,
// filesDir/remote_config.json; absent keys give false, 0 or null.
package host

import core.AppContext
import org.json.JSONObject
import java.io.File

class RemoteConfig {
    private fun read(): JSONObject {
        val file = File(AppContext.getContext().filesDir, "remote_config.json")
        return if (file.exists()) JSONObject(file.readText()) else JSONObject()
    }

    fun getBoolean(key: String): Boolean = read().optBoolean(key)

    fun getString(key: String): String? = read().optString(key, null)

    fun getSalePercent(): Long = read().optLong("sale_percent")
}
