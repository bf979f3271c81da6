package core

import android.content.Context

/**
 * The application context, set by the Application when it starts.
 */
object AppContext {
    private lateinit var context: Context

    fun setContext(value: Context) {
        context = value.applicationContext ?: value
    }

    fun getContext(): Context = context
}
