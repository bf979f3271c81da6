package location

/**
 * Regions where the map shows radar.
 */
object RadarRegions {
    private val regions = setOf("us", "ca", "eu")

    fun contains(region: String?): Boolean = region in regions
}
