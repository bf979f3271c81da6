package landscape

import kotlin.math.exp

object Atmosphere {
    /**
     * Distance at which the fog covers 1 - 1/e (about 63%) of the view.
     */
    private const val FOG_DISTANCE = 10000f

    /**
     * Share of the view hidden by fog at a distance: 0 close by, towards 1 far away.
     */
    fun computeFogFactor(distance: Float) = 1f - exp(-distance / FOG_DISTANCE)
}
