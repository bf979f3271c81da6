package host

import location.LocationService

/**
 * The app's services.
 */
class Host private constructor() {
    private val locationService = LocationService()
    private val remoteConfig = RemoteConfig()

    fun getLocationService(): LocationService = locationService

    fun getRemoteConfig(): RemoteConfig = remoteConfig

    /**
     * Whether the app's live wallpaper is running; this build has no wallpaper service.
     */
    fun isWallpaperActive(): Boolean = false

    companion object {
        private val instance = Host()

        fun getInstance(): Host = instance
    }
}
