package app.menu

/**
 * One row of the overflow menu. type 1 is a separator (not actionable); icon -1 means no icon.
 */
class MenuItem(val id: Int, val type: Int, val icon: Int, val text: String?) {
    var buttonText: String? = null
    var emoji: String? = null

    constructor(id: Int, icon: Int, text: String?) : this(id, 0, icon, text)

    companion object {
        fun separator(): MenuItem = MenuItem(-1, 1, -1, null)
    }
}
