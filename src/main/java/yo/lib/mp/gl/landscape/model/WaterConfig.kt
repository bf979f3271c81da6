package yo.lib.mp.gl.landscape.model

import gl.Vector2
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.tan

/**
 * Water parameters of a landscape, from its manifest. The defaults describe an open ocean. The
 * water layer works on a clone, whose wind and water speeds it changes.
 */
class WaterConfig : Cloneable {
    enum class Type {
        OCEAN,
        LAKE
    }

    enum class FlowDirectionType {
        /**
         * The water flows along flowDirection whatever the wind.
         */
        FIXED,

        /**
         * The wind moves the water, but never against flowDirection.
         */
        SEMICIRCLE,

        /**
         * The wind moves the water in its own direction.
         */
        FREE
    }

    private val type = Type.OCEAN
    private val flowDirectionType = FlowDirectionType.FREE
    private var flowDirection = Vector2(1f, 0f)

    /**
     * File name of the normal map inside the downloaded normals folder.
     */
    val normals = "normals.png"

    /**
     * Horizon line in landscape pixels, from the top.
     */
    private val horizonLevel = 300f

    /**
     * Camera height above the water, in units.
     */
    private val camY = 10f
    private val unitsToMeters = 0.1f

    // Set by computeProjection.
    private var angleX = 0f
    private var biasY = 0f
    private var dirZ = 1f

    private var color = 0x1E5A78
    private var fresnelF0 = 0.02f
    private var opacity = 0.8f
    private val reflectionPercent = 0.6f
    private var lengthyReflections = 0.5f
    private var smoothReflections = 0.3f
    private val smoothReflectionsMax = 1f
    private val useRealReflection = true
    private val allowFoam = true

    private var waveHeight = 0.5f
    private var waveFrequency = 1f
    private val lfWaveHeight = 1f
    private val lfWaveFrequency = 0.2f
    private val lfWaveChoppy = 0.5f

    private var windSpeed = 1f
    private var lfWindSpeed = 0.5f
    private var waterSpeed = 0.05f
    private val waterSpeedLf = 0.02f

    private var macros = mutableListOf<String>()

    fun getType() = type

    fun getFlowDirectionType() = flowDirectionType

    fun getFlowDirection() = flowDirection

    fun getHorizonLevel() = horizonLevel

    fun getCamY() = camY

    fun getUnitsToMeters() = unitsToMeters

    fun getAngleX() = angleX

    fun getBiasY() = biasY

    fun getDirZ() = dirZ

    fun getColor() = color

    fun getFresnelF0() = fresnelF0

    fun getOpacity() = opacity

    fun getReflectionPercent() = reflectionPercent

    fun getLengthyReflections() = lengthyReflections

    fun getSmoothReflections() = smoothReflections

    fun getSmoothReflectionsMax() = smoothReflectionsMax

    fun getUseRealReflection() = useRealReflection

    fun getAllowFoam() = allowFoam

    fun getWaveHeight() = waveHeight

    fun getWaveFrequency() = waveFrequency

    fun getLfWaveHeight() = lfWaveHeight

    fun getLfWaveFrequency() = lfWaveFrequency

    fun getLfWaveChoppy() = lfWaveChoppy

    fun getWindSpeed() = windSpeed

    fun setWindSpeed(v: Float) {
        windSpeed = v
    }

    fun getLfWindSpeed() = lfWindSpeed

    fun setLfWindSpeed(v: Float) {
        lfWindSpeed = v
    }

    fun getWaterSpeed() = waterSpeed

    fun setWaterSpeed(v: Float) {
        waterSpeed = v
    }

    fun getWaterSpeedLf() = waterSpeedLf

    /**
     * Shader macros. The list is the config's own: callers add to it.
     */
    fun getMacros() = macros

    fun setMacros(v: MutableList<String>) {
        macros = v
    }

    /**
     * Places the camera for a picture textureHeight pixels high: it is tilted so that the
     * horizon line falls at horizonLevel, with a vertical field of view of FOV degrees. For
     * example, a horizon at the middle of the picture gives angleX 0 and biasY 0.5.
     */
    fun computeProjection(textureHeight: Int) {
        val focal = textureHeight / 2f / tan(Math.toRadians(FOV / 2.0)).toFloat()
        angleX = atan((textureHeight / 2f - horizonLevel) / focal)
        biasY = horizonLevel / textureHeight
        dirZ = cos(angleX)
    }

    /**
     * Turns the water into ice: flat, opaque, whitish and with broad reflections.
     */
    fun setIceParameters() {
        color = 0xC8DCE6
        waveHeight = 0.05f
        waveFrequency = 0.2f
        fresnelF0 = 0.05f
        opacity = 1f
        lengthyReflections = 0.2f
        smoothReflections = 0.8f
    }

    /**
     * A copy with its own macro list and flow direction.
     */
    public override fun clone(): WaterConfig {
        val copy = super.clone() as WaterConfig
        copy.flowDirection = Vector2(flowDirection.getX(), flowDirection.getY())
        copy.macros = macros.toMutableList()
        return copy
    }

    companion object {
        private const val FOV = 25.0
    }
}
