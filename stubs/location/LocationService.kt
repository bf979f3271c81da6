// Stand-in for the location service: no home location is stored, so an id resolves to itself.
package location

class LocationService {
    private val locationManager = LocationManager()

    fun getLocationManager(): LocationManager = locationManager
}

class LocationManager {
    fun resolveId(id: String): String = id
}
