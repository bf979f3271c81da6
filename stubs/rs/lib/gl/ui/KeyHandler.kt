// Stand-in for the HUD's key navigation: it takes the key events that no listener consumed and
// keeps them in order; it moves no focus, as no focusable HUD control is shown.
package rs.lib.gl.ui

import k6.StageKeyEvent

class KeyHandler {
    val handledKeys = ArrayList<StageKeyEvent>()

    fun handleKey(e: StageKeyEvent): Boolean {
        handledKeys.add(e)
        return false
    }
}
