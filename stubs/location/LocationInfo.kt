// Stand-in for the weather provider's info about a location: with no provider, every location
// counts as covered by radar, and its region is unknown.
package location

class LocationInfo {
    fun isRadarSupported(): Boolean = true

    fun getRegion(): String? = null
}
