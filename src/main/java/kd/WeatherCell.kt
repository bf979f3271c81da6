package kd

/**
 * One cell of a weather row: its icon, whether it shows, and a debug highlight.
 */
class WeatherCell(val iconRes: Int, val visible: Boolean) {
    var highlighted = false

    /**
     * A cell without an icon.
     */
    fun isEmpty(): Boolean = iconRes == 0
}
