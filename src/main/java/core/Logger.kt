/*
 * Writes to Android's log. Messages go at info, debug or warning level under the tag app,
 * formatted messages under the caller's tag, and throwables with their stack trace.
 */
package core

import android.util.Log

object Logger {
    private const val TAG = "app"

    fun log(message: String) {
        Log.i(TAG, message)
    }

    fun log(tag: String, format: String, vararg args: Any?) {
        Log.i(tag, String.format(format, *args))
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun warning(message: String) {
        Log.w(TAG, message)
    }

    fun error(e: Throwable) {
        Log.e(TAG, e.toString(), e)
    }
}
