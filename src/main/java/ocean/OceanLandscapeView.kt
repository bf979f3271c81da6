/*
 * Estimates how much of a shiner is hidden by the horizon by checking eight points on a circle of
 * the given radius around it and returning one minus the share that lies below the horizon.
 */
package ocean

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import yo.lib.mp.gl.landscape.core.Landscape
import yo.lib.mp.gl.landscape.core.LandscapeView

class OceanLandscapeView(landscape: Landscape) : LandscapeView(landscape) {
    override fun doFindShinerOcclusion(x: Float, y: Float, radius: Float): Float {
        val pointCount = 8
        val horizonLevel = globalHorizonLevel
        // count the points on a circle around the shiner that lie below the horizon
        var count = 0f
        for (i in 0 until pointCount) {
            // Angles step by a 45-degree eighth of a turn, from 0 up to 315 degrees.
            val r = 1f * i.toFloat() / pointCount * 2 * PI.toFloat()
            tempPoint.x = x + sin(r) * radius
            tempPoint.y = y + cos(r) * radius
            if (tempPoint.y > horizonLevel) {
                count++
            }
        }
        // With 3 of 8 points below, this is 0.375 and the method returns 0.625. A zero radius
        // gives only 0 or 1.
        val visibility = count / pointCount
        return 1f - visibility
    }
}
