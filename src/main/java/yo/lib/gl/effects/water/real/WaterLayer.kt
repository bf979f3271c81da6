/*
 * Draws an animated water or ice surface as one alpha-blended quad over the landscape, driven by
 * sky, fog, precipitation and wind. doInit builds the uniform arrays, dummy textures, an offscreen
 * buffer and the wave helpers, then compiles the shader. reflectSky and setWindSpeed rewrite those
 * arrays from weather and config. doRender advances time and wind offsets each frame and uploads
 * everything. The season picks a liquid or ice state, each with its own shader and texture units,
 * and the display flags recompile the shader through the renderer's post queue.
 */
package yo.lib.gl.effects.water.real

import android.opengl.GLES20

import java.io.File
import java.nio.ByteBuffer

import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow


import androidgl.AndroidRenderer
import androidgl.AndroidTextureManager
import core.AppContext
import core.Logger
import core.Threads
import framebuffer.FrameBuffer
import gl.Shader
import gl.Vector2
import gl.Vector3
import gl.Vector4
import glutil.GlErrors
import landscape.Atmosphere
import landscape.LandscapeContext
import math.MathUtil
import mesh.Quad
import sky.SkyModel

import rs.lib.android.pixi.BitmapTextureLoadTask
import rs.lib.android.pixi.Texture
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.event.EventListener
import rs.lib.mp.pixi.BaseTexture
import rs.lib.mp.pixi.GlDisplayObject
import rs.lib.mp.pixi.MotionEvent
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.ThreadTask

import yo.lib.mp.gl.landscape.core.LandscapeView
import yo.lib.mp.gl.landscape.core.Reflection
import yo.lib.mp.gl.landscape.model.WaterConfig
import yo.lib.mp.gl.landscape.model.WaterInfo
import yo.lib.model.appdata.AppdataFileDownloadTask
import yo.lib.model.appdata.AppdataRepository

/**
 * doInit must run before setWindSpeed or setFog, because both write into lateinit arrays and read
 * currentConfig, which only chooseState assigns.
 */
class WaterLayer(val landscapeView: LandscapeView) : GlDisplayObject() {
    /**
     * Draws the final rectangle at the end of doRender, given a clip-space rect and a matching
     * texture-space rect.
     */
    private val quad = Quad()
    /**
     * Indexed by TextureType.index; NUM is the count, not a texture.
     */
    private val textures = Array<BitmapTextureLoadTask?>(TextureType.NUM.index) {null}
    /**
     * Runs parallel to textures: a slot gets a download task only for non-RIPPLE types, and a
     * running task blocks a second download of that slot.
     */
    private val texturesServerLoadTasks = Array<ThreadTask?>(TextureType.NUM.index) {null}
    /**
     * Slot 0 is the liquid shader and slot 1 the ice shader; both are kept once loaded, so
     * switching state back reuses the earlier shader.
     */
    private val shaders = Array<Shader?>(2) {null}
    private lateinit var rippleDummy: Texture
    /**
     * 1x1 all-zero texture bound when the foam, ice or noise slot has no bitmap yet.
     */
    private lateinit var transparentDummy: Texture
    /**
     * 256x256 offscreen buffer shared by the geometric waves and both ripple simulations.
     */
    private lateinit var fbo: FrameBuffer
    /**
     * Wall-clock milliseconds at the end of doInit; frame time is measured from it.
     */
    var timeStart = 0L
    /**
     * Sum of frame deltas, which are zero while paused, so it counts only played time.
     */
    private var globalTime = 0f
    /**
     * Seconds since timeStart at the previous frame; it advances even while paused, so resuming
     * gives no jump in delta.
     */
    private var lastTimeSec = 0f
    /**
     * Starts as UNKNOWN, so the first chooseState always picks a state and clones the config.
     */
    private var state = State.UNKNOWN
    /**
     * Working copy of config that setWindSpeed and the ice setup change; config stays the base
     * that the multipliers read from.
     */
    private lateinit var currentConfig: WaterConfig
    /**
     * Playback starts only when the layer is on a stage, the landscape plays and the state is
     * LIQUID.
     */
    var soundController: OceanSoundController? = null
        set(value) {
            field = value
            value?.setPlay(isSoundPlaying() && getStage() != null)
        }
    /**
     * When null, the shader gets NO_MASK; when set, its height times its sample size feeds the
     * projection in doInit.
     */
    var waterMaskTexture: Texture? = null
    /**
     * x, y are renderer pixel size; z, w are the landscape view's width/height ratio and its
     * inverse.
     */
    var resolution = Vector4(0f, 0f, 1f, 1f)
    /**
     * xyz hold the fog color from setFogColor; w is the fog density scale from setFog.
     */
    private var fogParams = Vector4(1f, 1f, 1f, 0f)

    /**
     * x, y - shiner position
     * z - shiner radius
     * w - shiner intensity
     */
    private val sunParams = floatArrayOf(0f, 0f, 0f, 0f)
    /**
     * xyz are the shiner color; w is set to skyClearness in reflectSky.
     */
    private var sunColor = Vector4(1f)
    /**
     * xyz are the ambient light color; w is 1 in sun mode and 0 in moon mode.
     */
    private var ambientColor = Vector4(1f)

    /**
     * Sky clearness. 0 - overcast, 1 - clear.
     */
    private var skyClearness = 1f
    /**
     * Touch ripple simulation fed by doMotion.
     */
    var interactiveTouch = InteractiveRipple()
    /**
     * 2x2 rotation built from the config's angle X, uploaded as "rotation".
     */
    internal lateinit var rot: Vector4

    /**
     * x - cam y distance
     * y - x vertical angle
     * z - normalized wind speed
     * w - y shift for 0 y for camera
     */
    internal lateinit var params: FloatArray

    /**
     * x - dir z
     * y - Fresnel F0
     * z - wave height
     * w - opacity
     */
    internal lateinit var params2: FloatArray
    /**
     * x lengthy reflections, y smooth reflections, z low-frequency wave height, w low-frequency
     * wave frequency.
     */
    internal lateinit var params3: FloatArray
    /**
     * x choppiness, y reflection percent, z and w the two wave frequencies.
     */
    internal lateinit var params4: FloatArray
    /**
     * Foam values, written by setWindSpeed and uploaded only when foam is visible.
     */
    internal lateinit var params5: FloatArray
    /**
     * Recomputed at the start of every doRender from the layer and renderer sizes.
     */
    private var uvRatio = Vector2()
    private var width = 0f
    private var height = 0f
    lateinit var reflection: Reflection
    /**
     * -1 means no touch wakepoint is registered.
     */
    private var touchID = -1
    /**
     * Scratch point shared by doMotion and reflectSky; reflectSky leaves the shiner position in
     * it.
     */
    private val tempPoint = Point()
    private var waveFrequency = Vector2()
    private var nonMetal = 0f
    /**
     * x units to meters, y horizon glow size, z horizon row from the bottom, w fog depth curve.
     */
    private lateinit var fogParams2: FloatArray
    private var waterColor = Vector4(1f)
    /**
     * Wind speed mapped by normalizeWindSpeed, then into [0.03, 1] for speeds from 0 up to the
     * cap.
     */
    private var windSpeedNorm = 0f
    /**
     * xy scroll the high-frequency waves and wrap at 27; zw scroll the low-frequency waves and
     * wrap at 1.
     */
    var windOffset = Vector4()
    /**
     * Unit flow direction, from the config when flow is FIXED, otherwise from setWindDirection.
     */
    var windDir = Vector2(1f, 0f)
    /**
     * Rain ripple simulation, driven by precipitation intensity from reflectSky.
     */
    private var interactiveRain = InteractiveRipple()
    private var geoWaves = GeometricWaves()
    /**
     * Two wave phases, kept in [0, 1) by doRender.
     */
    var time = Vector2()
    var isInitialized = false
        private set
    private var isRippleInitialized = false
    /**
     * Before doInit the flags are only stored and read by doInit's own recompile; after it, each
     * change queues a recompile on the renderer.
     */
    var showSSS = true
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    var showBeach = true
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    var showLocalFoam = true
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    var showGlobalFoam = true
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    var showFoamShadow = true
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    var showDeepWater = false
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post { recompileShaders() }
            }
        }
    /**
     * Turning the flag off leaves the ripple layers alive; they are released only in doDispose.
     */
    var showInteractiveWater = false
        set(value) {
            field = value
            if (isInitialized) {
                getRenderer().post {
                    // Ripple layers that doInit skipped are made once the flag comes on.
                    if (showInteractiveWater && !isRippleInitialized) initInteractiveWater()
                    recompileShaders()
                }
            }
        }


    /**
     * The initial 200x200 size also creates the hit rect through setSize.
     */
    init {
        name = "waterLayer"
        setSize(200f, 200f)
        setInteractive(true)
    }

    /**
     * index is the slot in textures and texturesServerLoadTasks; NUM sizes those arrays.
     */
    enum class TextureType(val index: Int) {
        RIPPLE(0),
        FOAM(1),
        ICE(2),
        NOISE(3),
        NUM(4)
    }

    /**
     * Winter picks ICE and any other season LIQUID. Texture requests run on every call, but
     * loadTexture returns early for slots already loaded or loading. The config is cloned only on
     * a state change, so repeated calls keep the wind-adjusted values. RIPPLE is never requested
     * here.
     */
    private fun chooseState() {
        if (landscapeContext.getDay().getSeasonId() == "winter") {
            loadTexture(TextureType.ICE, "water/ice_0.jpg", 44)
            loadTexture(TextureType.NOISE, "water/noise_0.jpg", 60)
            if (state == State.ICE) return
            state = State.ICE
            currentConfig = config.clone()
            currentConfig.setIceParameters()
        } else {
            loadTexture(TextureType.FOAM, "water/foam_0.jpg", 44)
            if (state == State.LIQUID) return
            state = State.LIQUID
            currentConfig = config.clone()
        }
        soundController?.setPlay(isSoundPlaying())
    }


    fun afterPreload() {
        reflectSky()
    }


    /**
     * Load tasks are disposed always. GL objects are released only when GL is initialized, and
     * ripple layers only once they were made.
     */
    override fun doDispose() {
        for (task in textures) {
            task?.dispose()
        }
        for (task in texturesServerLoadTasks) {
            task?.dispose()
        }
        // geoWaves is told whether GL is up, so it can skip releasing GL objects.
        geoWaves.dispose(isGlInitialized())
        if (isGlInitialized()) {
            if (isRippleInitialized) {
                interactiveRain.dispose()
                interactiveTouch.dispose()
            }
            rippleDummy.release()
            transparentDummy.release()
            fbo.release()
            this.getRenderer().getShaderManager().release(shaders[0])
            getRenderer().getShaderManager().release(shaders[1])
            shader = null
        }
        soundController?.dispose()
        super.doDispose()
    }

    /**
     * Order matters: chooseState assigns currentConfig, which the arrays read, and the arrays must
     * exist before setWindSpeed and setFog write into them. Example: a mask 512 high with sample
     * size 2 gives a texture height of 1024.
     */
    override fun doInit() {
        val maskTexture = waterMaskTexture
        val textureHeight: Int
        textureHeight = if (maskTexture != null) {
            // it also is mask height
            maskTexture.height * maskTexture.getSampleSize()
        } else {
            landscapeView.getHeight()
        }
        // The projection is computed on the base config before chooseState clones it.
        this.config.computeProjection(textureHeight)
        chooseState()
        params = floatArrayOf(
            currentConfig.getCamY(),
            currentConfig.getAngleX(),
            // wind strength, set from the current wind speed
            0f,
            currentConfig.getBiasY()
        )
        params2 = floatArrayOf(
            currentConfig.getDirZ(),
            currentConfig.getFresnelF0(),
            currentConfig.getWaveHeight(),
            currentConfig.getOpacity()
        )
        params3 = floatArrayOf(
            currentConfig.getLengthyReflections(),
            currentConfig.getSmoothReflections(),
            // low frequency wave height, set from the current wind speed
            0f,
            currentConfig.getLfWaveFrequency()
        )
        params4 = floatArrayOf(
            // choppy
            currentConfig.getLfWaveChoppy(),
            currentConfig.getReflectionPercent(),
            waveFrequency.getX(),
            waveFrequency.getY()
        )
        params5 = floatArrayOf(
            0f,
            0f,
            0f,
            0f
        )
        rot = Vector4.rotationMatrix(currentConfig.getAngleX())
        val w = landscapeView.getWidth().toFloat()
        val h = landscapeView.getHeight().toFloat()
        // Example: a 1080x1920 view gives z = 0.5625 and w ≈ 1.778.
        resolution.setX(getRenderer().getWidth())
        resolution.setY(getRenderer().getHeight())
        resolution.setZ(w / h)
        resolution.setW(h / w)
        fogParams2 = floatArrayOf(
            currentConfig.getUnitsToMeters(),
            0f,
            0f,
            // The actual value is set by setFog().
            1f
        )
        windOffset = Vector4(0f, 0f, 0f, 0f)
        time = Vector2(0f, 0f)
        // With FIXED flow, setWindDirection later returns at once, so this direction stays.
        if (currentConfig.getFlowDirectionType() == WaterConfig.FlowDirectionType.FIXED) {
            windDir = currentConfig.getFlowDirection()
        }
        // Primes the wind arrays with speed 1; reflectSky replaces them with the weather's wind.
        setWindSpeed(1f)
        // 50000 is capped to 3700 inside setFog, so fogParams2 w starts at 1.
        setFog(50000f)
        // Create ripple dummy texture.
        val bb = ByteBuffer.allocate(4)
        bb.putInt(0x7F7FFFFF)
        bb.rewind()
        rippleDummy = Texture(this.getRenderer().getTextureManager(), 1, 1, 4, bb, 1)
        bb.putInt(0)
        bb.rewind()
        transparentDummy = Texture(getRenderer().getTextureManager(), 1, 1, 4, bb, 1)
        // Created before geoWaves and the ripples, which render through it.
        fbo = FrameBuffer(this.getRenderer(), 256, 256)
        fbo.create()
        geoWaves.init(this.getRenderer() as AndroidRenderer, fbo)
        if (showInteractiveWater) {
            initInteractiveWater()
        }
        // shader is still null here, so getShader loads it with the current macros and no
        // recompile follows.
        recompileShaders()
        reflectSky()
        GlErrors.check("WaterLayer.doInit()")
        // Restarting the clock here makes the first frame's delta small.
        timeStart = System.currentTimeMillis()
        lastTimeSec = 0f
        isInitialized = true
    }

    /**
     * Rain uses a 256 and touch a 512 resolution, both through the shared fbo; touch is offset to
     * suit this layer.
     */
    private fun initInteractiveWater() {
        interactiveRain.init(getRenderer() as AndroidRenderer, fbo, 256, false, InteractiveRipple.Type.RAIN)
        interactiveRain.setDamping(0.96f)
        interactiveRain.setScale(0.8f)
        interactiveTouch.init(getRenderer() as AndroidRenderer, fbo, 512, true, InteractiveRipple.Type.TOUCH)
        interactiveTouch.setDamping(0.99f)
        interactiveTouch.setSpeed(0.5f)
        interactiveTouch.setScale(0.1f)
        interactiveTouch.setOffset(interactiveTouch.getBestTextureOffset(this))
        isRippleInitialized = true
    }

    /**
     * The event is always consumed. The point is mapped to local space, then divided by the view
     * size. A down drops any old wakepoint first, so only one touch wakepoint is live; any event
     * that is neither down nor move ends it.
     */
    override fun doMotion(e: MotionEvent) {
        tempPoint.set(e.getX(), e.getY())
        e.consumed = true
        val o = globalToLocal(tempPoint, tempPoint)
        o.x = o.x / landscapeView.getWidth().toFloat()
        o.y = o.y / landscapeView.getHeight().toFloat()
        if (e.isDown()) {
            if (this.touchID != -1) interactiveTouch.unregisterWakepoint(this.touchID)
            this.touchID = interactiveTouch.registerWakepoint()
            interactiveTouch.onTouch(this, o, touchID)
        } else if (e.isMove()) {
            interactiveTouch.onTouch(this, o, this.touchID)
        } else {
            interactiveTouch.unregisterWakepoint(touchID)
            touchID = -1
        }
    }

    /**
     * Advances phases, offsets and simulations by the played delta, renders the offscreen passes
     * with blending and scissor off, then binds the shader, uniforms and textures and draws one
     * blended quad.
     */
    override fun doRender(transform: FloatArray) {
        val play = landscapeView.getLandscape().isPlay
        val dtSec: Float
        val timeSec = (System.currentTimeMillis() - timeStart) / 1000f
        // Example: last frame at 2.500 s and now 2.516 s gives 0.016 while playing and 0 while
        // paused.
        dtSec = if (play) timeSec - lastTimeSec else 0f
        lastTimeSec = timeSec
        globalTime += dtSec
        // Example: width 1080 and height 600 on a 1080x1920 renderer give x = 1 and y =
        // 1080*600/(1920*1080) = 0.3125.
        uvRatio.getData()[0] = width / getRenderer().getWidth()
        uvRatio.getData()[1] = getRenderer().getWidth() * height / (getRenderer().getHeight() * width)
        time.setX(time.getX() + currentConfig.getWaterSpeedLf() * dtSec)
        time.setY(time.getY() + currentConfig.getWaterSpeed() * dtSec)
        // Keeps only the fraction: 1.3 becomes 0.3 and -0.2 becomes 0.8, since floor(-0.2) is -1.
        time.setX(time.getX() - floor(time.getX().toDouble()).toFloat())
        time.setY(time.getY() - floor(time.getY().toDouble()).toFloat())
        // Adds 0.1/unitsToMeters to both speeds only for FIXED flow, e.g. 0.2 when unitsToMeters
        // is 0.5.
        val depthEnhance = if (currentConfig.getFlowDirectionType() == WaterConfig.FlowDirectionType.FIXED) 0.1f / currentConfig.getUnitsToMeters() else 0f
        // The first pair moves at the high-frequency wind speed and the second at the
        // low-frequency one, both along windDir.
        windOffset = windOffset.plus(
            Vector4(
                windDir.scaled((currentConfig.getWindSpeed() + depthEnhance) * dtSec),
                windDir.scaled((currentConfig.getLfWindSpeed() + depthEnhance) * dtSec)
            )
        )
        // Kotlin % keeps the sign, so -28 % 27 is -1 and the offsets stay within (-27, 27) and
        // (-1, 1).
        windOffset.setX(windOffset.getX() % 27f)
        windOffset.setY(windOffset.getY() % 27f)
        windOffset.setZ(windOffset.getZ() % 1f)
        windOffset.setW(windOffset.getW() % 1f)

        // Example: width 200 with transform[0] = 0.01 gives 1/(200*0.5*0.01) = 1.
        val R_pixScale = 1f / (width * 0.5f * transform[0])
        // The max keeps the divisor positive: at scale 1 the term 2/1 - 2 is 0 and 1e-8 is used;
        // then (1 - 1) makes touchX 0.
        val touchX = ((-transform[12] - 1f) / max(2f / R_pixScale - 2f, 1e-8f) * 2f - 1f) * (1f - R_pixScale) * 0.5f
        val touchY = transform[13] * 0.5f + 0.5f - uvRatio.getData()[1] / R_pixScale
        GLES20.glDisable(GLES20.GL_BLEND)
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        // The ripple simulations advance only while playing and after they were made.
        if (showInteractiveWater && isRippleInitialized && play) {
            interactiveRain.update(dtSec, globalTime)
            interactiveTouch.update(dtSec, globalTime)
        }
        // A local copy, so zeroing the wave height while geoWaves has no data leaves the stored
        // array alone; the shader also gets the zeroed copy.
        val params3 = params3.clone()
        if (!geoWaves.isLoaded()) {
            params3[2] = 0f
        }
        geoWaves.update(params3, this.time.getX(), windOffset)
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST)
        // Throws if recompileShaders has not run yet.
        val s = checkNotNull(shader)
        s.bind()
        s.setUniform4fv("resolution", resolution.getData(), 1)
        // x touchX, y -R_pixScale * touchY, z R_pixScale, w the touch ripple's texture offset y.
        s.setUniform4fv(
            "touch",
            floatArrayOf(touchX, -R_pixScale * touchY, R_pixScale, interactiveTouch.getOffset().getY()),
            1
        )
        s.setUniform2fv("uv_ratio", uvRatio.getData(), 1)
        s.setUniform4fv("params", params, 1)
        s.setUniform4fv("params2", params2, 1)
        s.setUniform4fv("params3", params3, 1)
        s.setUniform4fv("params4", params4, 1)
        // Foam parameters.
        if (isFoamVisible()) {
            s.setUniform4fv("params5", params5, 1)
        }
        // Water color.
        s.setUniform4fv("color", waterColor.getData(), 1)
        // Rotation transform.
        s.setUniformMatrix2fv("rotation", rot.getData(), 1)
        // Offset for waves.
        s.setUniform4fv("offset", windOffset.getData(), 1)
        s.setUniform4fv("fog_params", fogParams.getData(), 1)
        s.setUniform4fv("fog_params2", fogParams2, 1)
        s.setUniform4fv("sun_params", sunParams, 1)
        s.setUniform4fv("sun_color", sunColor.getData(), 1)
        s.setUniform4fv("ambient", ambientColor.getData(), 1)
        s.setUniform2fv("time", this.time.getData(), 1)
        // Mipmaps are requested every frame before the reflection binds to unit 0.
        reflection.getTexture().requestMipmapsGeneration()
        // Bind reflection texture.
        reflection.getTexture().bind(0)
        // Unit 1 stays unbound without a mask; the NO_MASK macro covers that case.
        waterMaskTexture?.bind(1)
        // Unit 2; chooseState never requests RIPPLE, so the dummy is used until loadTexture is
        // called with RIPPLE.
        val ripple = textures[TextureType.RIPPLE.index]
        val rippleTexture: BaseTexture = if (ripple != null && ripple.isFinished) {
            ripple.bitmapTexture
        } else {
            rippleDummy
        }
        rippleTexture.bind(2)
        // Liquid binds wave data on 3, foam on 4 and ripple normals on 5 and 6; ice binds ice on 3
        // and noise on 4. An empty slot or null bitmap falls back to transparentDummy.
        if (state == State.LIQUID) {
            geoWaves.getDataTexture().bind(3)
            textures[TextureType.FOAM.index]?.bitmapTexture?.bind(4)
                ?: transparentDummy.bind(
                    4
                )
            if (showInteractiveWater && isRippleInitialized) {
                interactiveRain.getNormalTexture().bind(5)
                interactiveTouch.getNormalTexture().bind(6)
            }
        } else {
            // Ice state.
            textures[TextureType.ICE.index]?.bitmapTexture?.bind(3)
                ?: transparentDummy.bind(
                    3
                )
            textures[TextureType.NOISE.index]?.bitmapTexture?.bind(4)
                ?: transparentDummy.bind(
                    4
                )
        }
        // texture uv rect.
        val uvRect = uvRatio.getData()[1] / R_pixScale
        val src = Vector4(0f, 0f, 1f, uvRect)
        // destination rectangle.
        val water: WaterInfo = checkNotNull(landscapeView.getInfo().getWater())
        val maskRect = water.getMaskRect() ?: Rectangle(0f, 0f, 1f, 1f)
        // x follows the mask's left and right; y uses 1 - top and 1 - bottom, then adds touchY.
        // Example: src (0, 0, 1, 0.5) and a mask at x 0.1, y 0.2, right 0.9, bottom 0.8 give (0.1,
        // 0.4 + touchY, 0.9, 0.1 + touchY).
        val dest =
            Vector4(
                src.getComponent(0) + (src.getComponent(2) - src.getComponent(0)) * maskRect.getX(),
                src.getComponent(1) + (src.getComponent(3) - src.getComponent(1)) * (1 - maskRect.getY()) + touchY,
                src.getComponent(0) + (src.getComponent(2) - src.getComponent(0)) * maskRect.getRight(),
                src.getComponent(1) + (src.getComponent(3) - src.getComponent(1)) * (1 - maskRect.getBottom()) + touchY
            )
        // Maps 0..1 texture space to -1..1 clip space, e.g. 0.1 becomes -0.8.
        val rect = dest.times(2f).minus(1f)
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        quad.draw(
            Rectangle(rect.getComponent(0), rect.getComponent(1), rect.getComponent(2) - rect.getComponent(0), rect.getComponent(3) - rect.getComponent(1)),
            Rectangle(dest.getComponent(0), dest.getComponent(1), dest.getComponent(2) - dest.getComponent(0), dest.getComponent(3) - dest.getComponent(1))
        )
    }

    /**
     * Subscribes to sky, play and resize changes, then refreshes sound and reflection for the
     * current sky.
     */
    override fun doStageAdded() {
        this.skyModel.onChange.add(this::onSkyChange)
        landscapeView.getLandscape().onPlayChange.add(this::onLandscapePlayChange)
        checkNotNull(getStage()).onResize.add(onStageResize)
        soundController?.setPlay(isSoundPlaying())
        reflectSky()
    }

    /**
     * Removes the same listeners that doStageAdded adds and stops the sound.
     */
    override fun doStageRemoved() {
        checkNotNull(getStage()).onResize.remove(onStageResize)
        soundController?.setPlay(false)
        this.skyModel.onChange.remove(this::onSkyChange)
        landscapeView.getLandscape().onPlayChange.remove(this::onLandscapePlayChange)
    }

    /**
     * Uses the non-short-circuit and/or; all operands are plain flags.
     */
    private fun isFoamVisible() = currentConfig.getAllowFoam() and (showGlobalFoam or showLocalFoam)

    /**
     * Sound plays only for liquid water while the landscape plays.
     */
    private fun isSoundPlaying() = landscapeView.getLandscape().isPlay && state == State.LIQUID

    @Suppress("UNUSED_PARAMETER")
    private fun onLandscapePlayChange(e: Any?) {
        soundController?.setPlay(isSoundPlaying())
        reflectSky()
    }

    /**
     * Base water config from the manifest; each read throws if the manifest has no water.
     */
    val config: WaterConfig
        get() = checkNotNull(landscapeView.getInfo().getManifest().getWater())

    val skyModel: SkyModel
        get() = landscapeView.getSkyModel()

    val landscapeContext: LandscapeContext
        get() = skyModel.landscapeContext

    /**
     * Swaps resolution when the stage orientation disagrees with the x/y order, e.g. a portrait
     * stage while x 1920 is above y 1080.
     */
    private val onStageResize = object : EventListener<Any> {
        override fun onEvent(value: Any) {
            val stage = checkNotNull(getStage())
            if (stage.isPortraitOrientation() && resolution.getX() > resolution.getY() || !stage.isPortraitOrientation() && resolution.getX() < resolution.getY()) {
                resolution = resolution.swapped()
            }
        }
    }

    /**
     * The macro list is rebuilt from the base config each time, so clearing a flag drops its
     * macro. An unchanged shader is recompiled in place with the new macros, and so is a kept
     * shader that comes back after a state switch. The geometric waves get the same macro set.
     */
    private fun recompileShaders() {
        // toMutableList makes a new list, so the macros added below never reach the base config.
        currentConfig.setMacros(config.getMacros().toMutableList())
        if (waterMaskTexture == null) {
            currentConfig.getMacros().add("NO_MASK")
        }
        if (showSSS) {
            currentConfig.getMacros().add("SSS")
        }
        if (showBeach) {
            currentConfig.getMacros().add("BEACH")
        }
        if (showDeepWater) {
            currentConfig.getMacros().add("DEEP_WATER")
        }
        if (currentConfig.getAllowFoam()) {
            if (showLocalFoam) {
                currentConfig.getMacros().add("FOAM_LOCAL")
            }
            if (showGlobalFoam) {
                currentConfig.getMacros().add("FOAM_GLOBAL")
            }
            if (showFoamShadow) {
                currentConfig.getMacros().add("FOAM_SHADOW")
            }
        }
        if (showInteractiveWater) {
            currentConfig.getMacros().add("INTERACTIVE")
        }
        // When shader is null, which is the first call, getShader has just loaded with these
        // macros, so no recompile is needed.
        val newShader: Shader = getShader(state)
        if (shader == newShader) {
            shader?.recompile(currentConfig.getMacros())
        } else if (shader != null) {
            newShader.recompile(currentConfig.getMacros())
        }
        shader = newShader
        geoWaves.recompileShaders(currentConfig.getMacros())
    }

    /**
     * Loads once per state and caches the result; any state other than ICE maps to the water
     * shader and slot 0.
     */
    private fun getShader(state: State): Shader {
        val shaderName: String
        if (state == State.ICE) {
            shaderName = "ice"
            if (shaders[1] != null) return shaders[1]!!
        } else {
            shaderName = "water"
            if (shaders[0] != null) return shaders[0]!!
        }
        val shader = getRenderer().getShaderManager().load(this.getRenderer(), "water/shaders/$shaderName.glsl", currentConfig.getMacros())
        shaders[if (state == State.ICE) 1 else 0] = shader
        return shader
    }

    /**
     * Skips a slot that already loaded or is still downloading or loading, so a failed download is
     * retried on the next call. RIPPLE loads directly from path. Other types are downloaded on a
     * worker thread, then turned into a load task on the renderer thread.
     */
    fun loadTexture(type: TextureType, path: String, filter: Int = 42) {
        if (textures[type.index]?.isSuccess ?: false) return
        if (textures[type.index]?.isRunning() ?: false) return
        if (texturesServerLoadTasks[type.index]?.isRunning() ?: false) return
        Logger.log("WaterLayer.loadTexture($type, $path)")

        // RIPPLE builds its load task at once, with no download step.
        if (type === TextureType.RIPPLE) {
            textures[type.index] = (landscapeView.getRenderer().getTextureManager() as AndroidTextureManager).createLoadTask(landscapeView.getRenderer(), path, filter)
        } else {
            // The download runs on the worker thread; on success the local path under
            // filesDir/appdata is handed to the renderer's post queue to create the load task.
            val task = ThreadTask(Threads.worker, object : TaskBuilder {
                override fun build(): Task {
                    val task = AppdataFileDownloadTask(path, AppdataRepository.LANDSCAPE_EXPIRATION_AGE_MS)
                    task.onFinishCallbackFun = {
                        if (task.isSuccess) {
                            val fileName = File(AppContext.getContext().filesDir, "appdata").absolutePath + "/" + task.getPath()
                            getRenderer().post {
                                textures[type.index] = (landscapeView.getRenderer().getTextureManager() as AndroidTextureManager).createLoadTask(landscapeView.getRenderer(), fileName, filter)
                            }
                        }
                    }
                    return task
                }
            })
            task.start()
            // Stored after start, so the isRunning check blocks a second download of this slot
            // while this one runs.
            texturesServerLoadTasks[type.index] = task
        }
    }

    private fun onSkyChange(e: DeltaEvent) {
        reflectSky()
    }

    /**
     * Returns until GL is up. Otherwise it re-runs chooseState, recompiling only on a state
     * change, then derives shiner, wind, fog, rain, water color and ambient from the landscape
     * context. Clearness is squared: cloudiness 0.5 gives 0.25.
     */
    private fun reflectSky() {
        if (!isGlInitialized()) return

        val oldState = state
        chooseState()
        if (state != oldState) {
            recompileShaders()
        }
        val context = this.landscapeContext
        skyClearness = 1f - context.getWeather().sky.getCloudiness()
        skyClearness = (skyClearness.toDouble().pow(2.0)).toFloat()
        val globalHorizonLevelY = landscapeView.globalHorizonLevel
        skyModel.getSunPosition(tempPoint)
        var sunWorldRadius = skyModel.getSunSize() * skyModel.getScale() / 2f
        val globalHorizonLevel = localToGlobal(Point(0f, landscapeView.getInfo().getManifest().getHorizonLevel())).y
        // The sun is used while its point lowered by 0.9 radius is above the manifest horizon;
        // e.g. y 400, radius 50 and horizon 360 give 355 < 360, so sun mode.
        val sunMode = tempPoint.y - sunWorldRadius * 0.9f < globalHorizonLevel
        val sunColorInt: Int
        val sunVisibility: Float
        if (sunMode) {
            skyModel.getSunPosition(tempPoint)
            sunColorInt = skyModel.getSunColor()
            sunVisibility = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, sunWorldRadius)
        } else {
            // moon mode
            skyModel.getMoonPosition(tempPoint)
            sunWorldRadius = skyModel.getMoonSize() * skyModel.getScale() / 2f
            sunColorInt = 0xFFFFFF
            sunVisibility = landscapeView.findShinerOcclusion(tempPoint.x, tempPoint.y, sunWorldRadius)
        }

        val wModel = context.getWeather().wind
        // The sign is dropped, so setWindSpeed always gets a non-negative speed.
        setWindSpeed(Math.abs(context.windSpeed))
        // A direction of NaN or ±infinity falls back to -90.
        if (wModel.direction.getValue() != Float.NEGATIVE_INFINITY && wModel.direction.getValue() != Float.POSITIVE_INFINITY && !(wModel.direction.getValue().isNaN())) {
            setWindDirection(wModel.direction.getValue())
        } else {
            setWindDirection(-90f)
        }
        // Uses the view's horizon. Example: distance 20 and radius 40 give sqrt(1 - 0.5*0.75) ≈
        // 0.79; distances of 4/3 radius or more give 0.
        val horizonDelta = Math.sqrt(max(1f - abs(tempPoint.y - globalHorizonLevelY) / sunWorldRadius * 0.75f, 0f).toDouble()).toFloat()
        val fog = context.fog
        setFog(fog.getDistance())
        setFogColor(fog.color)
        fogParams2[1] = horizonDelta * sunWorldRadius

        // Turned into a row counted from the bottom: with resolution y 1920 a global y of 1000
        // becomes 919.
        fogParams2[2] = localToGlobal(Point(0f, currentConfig.getHorizonLevel())).y
        fogParams2[2] = resolution.getY() - fogParams2[2] - 1f
        val precipitation = context.getWeather().sky.precipitation
        // Reset to -100 on each call and replaced only when precipitation is active with intensity
        // above 0.0001.
        interactiveRain.setRainIntensity(-100f)
        if (precipitation.isActive()) {
            // rain and snow is accounted for only if they are present
            val precipIntensity = precipitation.getIntensity()
            if (precipIntensity > 0.0001f) {
                interactiveRain.setRainIntensity(precipIntensity)
            }
        }
        val ambientColorInt = context.light.getAmbientColor()
        val ambientColor = Vector3(ambientColorInt)
        // Liquid is tinted by ambient, then weighted about 0.4 with 0.24 of the fog color; ice is
        // only tinted. Both are squared below: channel 0.5, ambient 1 and fog 0.5 give 0.32, then
        // 0.1024.
        if (state == State.LIQUID) {
            val fogColor = Vector3(fog.color)
            waterColor.setXyz(Vector3(currentConfig.getColor()))
            waterColor.setXyz(waterColor.getXyz().multiply(ambientColor))
            waterColor.setXyz(waterColor.getXyz().times(0.39999998f).plus(fogColor.times(0.24000001f)))
        } else {
            waterColor.setXyz(Vector3(currentConfig.getColor()))
            waterColor.setXyz(waterColor.getXyz().multiply(ambientColor))
        }
        waterColor.setXyz(waterColor.getXyz().multiply(waterColor.getXyz()))
        nonMetal = getNonMetal()
        sunParams[0] = tempPoint.x
        // Flipped to count from the bottom, like fogParams2 z.
        sunParams[1] = resolution.getY() - tempPoint.y - 1f
        sunParams[2] = sunWorldRadius
        // Shiner intensity drops with occlusion, clouds and the wind-driven non-metal factor.
        sunParams[3] = sunVisibility * skyClearness * nonMetal
        sunColor.setXyz(Vector3(sunColorInt))
        sunColor.setW(skyClearness)
        this.ambientColor = Vector4(ambientColor, if (sunMode) 1f else 0f)
    }

    /**
     * Ice always gives 1; liquid also gives 1 when skyClearness is 0. At clearness 1 it equals the
     * smoothed wind term.
     */
    private fun getNonMetal(): Float {
        return if (state == State.LIQUID) {
            1f - (1f - MathUtil.smooth(MathUtil.normalize(windSpeedNorm, 0f, 0.17f))) * skyClearness
        } else {
            1f
        }
    }

    fun setFog(depth: Float) {
        /**
         * Fog scale: 2 for oceans, 5 otherwise.
         */
        var fogPercent = 2f
        if (currentConfig.getType() != WaterConfig.Type.OCEAN) {
            fogPercent = 5f
        }
        // Depth is capped at 3700; density takes the larger fog factor of 7000 and the capped
        // depth. w: 3700 gives 1 and 37 gives 0.01^0.1 ≈ 0.63.
        val d = depth.coerceAtMost(3700f)
        val fogDist = Atmosphere.computeFogFactor(7000f)
        val d2 = Atmosphere.computeFogFactor(d)
        val depthDist = max(fogDist, d2)
        fogParams.setComponent(3, depthDist * fogPercent)
        fogParams2[3] = (d / 3700f).pow(0.1f)
    }

    fun setFogColor(color: Int) {
        fogParams.setXyz(Vector3(color))
    }

    /**
     * Returns early on an unchanged size; otherwise it creates the hit rect or resizes the current
     * one.
     */
    fun setSize(w: Float, h: Float) {
        if (width == w && height == h) return
        width = w
        height = h
        val hitRect = getHitRect()
        if (hitRect == null) {
            this.setHitRect(Rectangle(0f, 0f, w, h))
        } else {
            hitRect.setWidth(w)
            hitRect.setHeight(h)
        }
    }

    /**
     * FIXED flow ignores weather. Otherwise (0, -1) is rotated, pushed 0.5 toward its own x side
     * and normalized: no rotation gives (0.5, -1), then about (0.447, -0.894).
     */
    fun setWindDirection(direction: Float) {
        if (currentConfig.getFlowDirectionType() == WaterConfig.FlowDirectionType.FIXED) {
            return
        }
        windDir = Vector2(0f, -1f).rotate(direction)
        windDir = windDir.plus(Vector2(if (windDir.getX() < 0) -.5f else .5f, 0f))
        windDir.normalize()
        // SEMICIRCLE removes the part that points against the flow: flow (1, 0) and wind (-0.6,
        // 0.8) give d = -0.6, then (0, 0.8), then (0, 1).
        if (currentConfig.getFlowDirectionType() == WaterConfig.FlowDirectionType.SEMICIRCLE) {
            val d = currentConfig.getFlowDirection().dot(windDir)
            if (d < 0f) {
                windDir = windDir.minus(currentConfig.getFlowDirection().scaled(d))
                windDir.normalize()
            }
        }
    }

    /**
     * Set current wind speed.
     */
    fun setWindSpeed(speed: Float) {
        // The denominator is 8^1.5 * 0.836 ≈ 18.92: speed 9.46 maps to 0.5, then 0.515; speed 0
        // ends at 0.03; speeds of 18.92 or more end at 1.
        windSpeedNorm = normalizeWindSpeed(speed)
        windSpeedNorm = 0.97f * windSpeedNorm + 0.03f

        // Preserve wind sign for angle computation.
        val signFactor = Math.signum(speed)
        when (state) {
            State.ICE -> {
                // Ice scales the base wind quadratically: speed 5 gives 0.6125*25*0.03/5 ≈ 0.092.
                // The other ice values are copied straight from currentConfig.
                val angle = 0.6125f * speed * speed * 0.03f / 5f
                currentConfig.setWindSpeed(angle * signFactor * config.getWindSpeed())
                waveFrequency.setX(currentConfig.getWaveFrequency())
                waveFrequency.setY(currentConfig.getWaveFrequency())
                params4[2] = waveFrequency.getX()
                params4[3] = waveFrequency.getY()
                params2[2] = currentConfig.getWaveHeight()
                params3[0] = currentConfig.getLengthyReflections()
                params2[1] = currentConfig.getFresnelF0()
                params2[3] = currentConfig.getOpacity()
                params3[1] = currentConfig.getSmoothReflections()
            }
            State.LIQUID -> {
                if (currentConfig.getUseRealReflection()) {
                    // With real reflection, alpha reaches 1 at speed 2.5, e.g. speed 1 gives 0.4.
                    waterColor.setW(Math.min(speed / 2.5f, 1f))
                }
                // Quadratic again: speed 8 gives 0.6125*64/80 = 0.49. sine stops changing above
                // speed 8, where its input is capped at 1.
                val angle = 0.6125f * speed * speed * 1f / 80f
                val sine = 0.5f * MathUtil.smooth(min(speed / 8f, 1f)) + 0.5f
                if (currentConfig.getType() === WaterConfig.Type.OCEAN) {
                    waveFrequency.setX(0.25f * currentConfig.getWaveFrequency())
                    waveFrequency.setY(0.5f * currentConfig.getWaveFrequency())
                } else {
                    waveFrequency.setX(0.5f * currentConfig.getWaveFrequency())
                    waveFrequency.setY(0.5f * currentConfig.getWaveFrequency())
                }
                params4[2] = waveFrequency.getX()
                params4[3] = waveFrequency.getY()
                // The mean of the two frequencies scales the high-frequency wind speed.
                val a = 0.5f * (waveFrequency.getX() + waveFrequency.getY())
                val windFactor = angle * signFactor
                currentConfig.setWindSpeed(config.getWindSpeed() * windFactor * a * 1.5f)
                currentConfig.setLfWindSpeed(
                    windFactor * currentConfig.getLfWaveFrequency() * config.getWindSpeed() * config.getLfWindSpeed()
                )
                val strength: Float
                // Oceans need windSpeedNorm above 0.15 for any strength: 0.515 gives 0.365^0.6 ≈
                // 0.55; other water gives sqrt(0.515) ≈ 0.72.
                strength = if (currentConfig.getType() === WaterConfig.Type.OCEAN) {
                    windSpeedNorm.let {
                        max(it - 0.15f, 0f).pow(0.6f)
                    }


                } else {
                    windSpeedNorm.pow(0.5f)
                }
                params3[2] = strength * currentConfig.getLfWaveHeight() * (0.8f * sine + 0.2f)
                params4[0] = currentConfig.getLfWaveChoppy() * (Math.sqrt(windSpeedNorm.toDouble())).toFloat()
                params3[3] = currentConfig.getLfWaveFrequency() / (0.4f + sine * 0.6f)
                // max(1 - strength, 0.75) keeps at least 0.75 of the factor however strong the
                // low-frequency waves are.
                val oscaP = MathUtil.smooth((Math.sqrt(windSpeedNorm.toDouble()).toFloat())) * 1.5f * max(1f - strength, 0.75f)
                params2[2] = currentConfig.getWaveHeight() * oscaP
                params3[0] = currentConfig.getLengthyReflections() - 0.15f * windSpeedNorm
                currentConfig.setWaterSpeed(config.getWaterSpeed() * (1f + windSpeedNorm * 0.2f))
                params3[1] = currentConfig.getSmoothReflections() * (1f + windSpeedNorm.pow(0.333f) * currentConfig.getSmoothReflectionsMax())
                params2[3] = min(currentConfig.getOpacity() * (0.9f + windSpeedNorm * 0.3f), 1f)
                params2[1] = min(currentConfig.getFresnelF0() + windSpeedNorm * 0.1f, 1f)
                nonMetal = getNonMetal()
                // Fresnel and opacity are scaled by nonMetal, but never below 0.2 of their value.
                params2[1] *= max(nonMetal, 0.2f)
                params2[3] *= max(nonMetal, 0.2f)
                // Foam values are mixed by windSpeedNorm between the two given values and left
                // unchanged while foam is hidden.
                if (isFoamVisible()) {
                    params5[0] = MathUtil.mix(0.95f, 0.2f, windSpeedNorm.pow(0.5f))
                    params5[1] = MathUtil.mix(.1f, .05f, windSpeedNorm)
                    params5[2] = MathUtil.mix(0.3f, 0.99f, windSpeedNorm)
                    params5[3] = windSpeedNorm.pow(1.2f) * 0.75f
                }
            }
            else -> {
            }
        }
        // Set in every state, including UNKNOWN, where the when branch does nothing.
        params[2] = windSpeedNorm
    }

    fun loadGeoWavesAnimationData(path: String) {
        Logger.log("WaterLayer.loadGeoWavesAnimationData($path)")
        // Skipped once the landscape view is disposed.
        if (landscapeView.isDisposed) return
        geoWaves.loadAnimationData(landscapeView.getRenderer(), path)
    }

    private enum class State {
        UNKNOWN,
        LIQUID,
        ICE
    }

    companion object {
        /**
         * Maps wind speed to the [0, 1] range, capped at 1.
         * @param windSpeed Input wind speed value.
         */
        fun normalizeWindSpeed(windSpeed: Float): Float = min(windSpeed / (8f.pow(1.5f) * 0.836f), 1f)
    }
}
