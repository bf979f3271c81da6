// Stand-in for the engine's GL text field: holds its text and font style.
package rs.lib.gl.ui

class TextField {
    var text = ""
        private set
    var fontStyle: FontStyle? = null
        private set

    fun setText(value: String) {
        text = value
    }

    fun setFontStyle(value: FontStyle) {
        fontStyle = value
    }
}
