/*
 * Keeps one shared instance, whose host property calls Host.getInstance() on every read.
 */
package i8

import host.Host

class AppComponent private constructor() {
    val host: Host
        get() = Host.getInstance()

    companion object {
        private val instance = AppComponent()

        fun getInstance(): AppComponent = instance
    }
}
