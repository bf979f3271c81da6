// Stand-in for the store and licence service: the Play store, rating shown, and an unpaid licence
// (free, not unlimited, radar locked).
package store

object StoreInfo {
    val store = Store.PLAY
    val isRateHidden = false
    private val license = License()

    fun getLicense(): License = license
}

class License {
    fun isFree(): Boolean = true

    fun isUnlimited(): Boolean = false

    fun isRadarUnlocked(): Boolean = false
}
