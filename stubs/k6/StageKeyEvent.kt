// Stand-in for the engine's key event: an Android key event that a listener may consume.
package k6

import android.view.KeyEvent

class StageKeyEvent(val event: KeyEvent, val keyCode: Long) {
    var consumed = false
}
