// Stand-in for the HUD's style: its font presets.
package rs.lib.gl.ui

class UiStyle {
    private val smallFontStyle = FontStyle(12f)

    fun getSmallFontStyle(): FontStyle = smallFontStyle
}

class FontStyle(val size: Float)
