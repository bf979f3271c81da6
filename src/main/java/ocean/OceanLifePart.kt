package ocean

import android.os.SystemClock
import vessels.Vessel
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.mp.gl.landscape.core.LandscapePart
import yo.lib.mp.gl.landscape.core.PartContext

/**
 * The fish and ships of the ocean. They appear before the part's first frame, anew each time the
 * part comes back on the stage (their splashes are released when it leaves), and move on only
 * while the landscape plays.
 */
class OceanLifePart(private val waterLayer: WaterLayer) : LandscapePart() {
    val context = PartContext()
    val animals = ArrayList<Animal>()
    val vessels = ArrayList<Vessel>()
    private var lastMs = 0L
    private var ticking = false

    override fun doInit() {
        populate()
    }

    override fun doStageAdded() {
        if (animals.isNotEmpty()) populate()
    }

    fun populate() {
        clear()
        val landscape = waterLayer.landscapeView.getLandscape()
        for (i in 0 until ANIMAL_COUNT) {
            val animal = Animal(landscape, context, 200f + 100f * i, 1f - 0.2f * i)
            animals.add(animal)
            container.addChild(animal)
        }
        val vessel = Vessel(landscape, context, 500f, 0.5f)
        vessels.add(vessel)
        container.addChild(vessel)
        lastMs = SystemClock.uptimeMillis()
        if (!ticking) {
            ticking = true
            waterLayer.threadController.post { tick() }
        }
    }

    fun clear() {
        for (animal in animals) container.removeChild(animal)
        for (vessel in vessels) container.removeChild(vessel)
        animals.clear()
        vessels.clear()
    }

    /**
     * Runs each frame while anything lives here.
     */
    private fun tick() {
        if (animals.isEmpty() && vessels.isEmpty()) {
            ticking = false
            return
        }
        val now = SystemClock.uptimeMillis()
        val dtSec = if (waterLayer.landscapeView.getLandscape().isPlay) (now - lastMs) / 1000f else 0f
        lastMs = now
        for (animal in animals) animal.advance(dtSec)
        for (vessel in vessels) vessel.advance(dtSec)
        waterLayer.threadController.postDelayed(16L) { tick() }
    }

    companion object {
        const val ANIMAL_COUNT = 2
    }
}
