// Stand-in for the HUD's key navigation: it takes the key events that no listener consumed and
// keeps them in order; it moves no focus, as no focusable HUD control is shown.
package rs.lib.gl.ui

import k6.a_2

class v_2 {
    val handledKeys = ArrayList<a_2>()

    fun h(e: a_2): Boolean {
        handledKeys.add(e)
        return false
    }
}
