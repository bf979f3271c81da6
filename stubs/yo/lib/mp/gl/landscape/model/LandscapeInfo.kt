// Stand-in for the engine's landscape info: the landscape's id, its custom JSON, its manifest
// (horizon and water) and the view info that keeps a stored transform per orientation. Applying
// an invalidated view info tells the landscape that its info changed.
package yo.lib.mp.gl.landscape.model

import a5.Signal
import kotlinx.serialization.json.JsonElement

class LandscapeInfo(val id: String, val manifest: LandscapeManifest) {
    var customJson: JsonElement? = null
    val onChange = Signal<LandscapeInfoDelta>()
    private val mainInfo = LandscapeViewInfo(this)

    fun getMainInfo(): LandscapeViewInfo = mainInfo
}

class LandscapeManifest(private val horizonLevel: Float, private val water: WaterConfig?, private val waterInfo: WaterInfo?) {
    fun getHorizonLevel(): Float = horizonLevel

    fun getWater(): WaterConfig? = water

    fun getWaterInfo(): WaterInfo? = waterInfo
}

class LandscapeViewInfo(private val landscapeInfo: LandscapeInfo) {
    private val orientationInfos = HashMap<Int, OrientationInfo>()
    private var invalid = false

    fun getManifest(): LandscapeManifest = landscapeInfo.manifest

    fun getWater(): WaterInfo? = landscapeInfo.manifest.getWaterInfo()

    fun getOrientationInfo(orientation: Int): OrientationInfo = orientationInfos.getOrPut(orientation) { OrientationInfo() }

    fun invalidateAll() {
        invalid = true
    }

    fun apply() {
        if (!invalid) return
        invalid = false
        landscapeInfo.onChange.dispatch(LandscapeInfoDelta())
    }
}

class OrientationInfo {
    var transform: LandscapeTransform? = null
}

class LandscapeInfoDelta
