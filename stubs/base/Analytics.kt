// Stand-in for the analytics service: events go to the log.
package base

import core.Logger

object Analytics {
    fun logEvent(category: String, params: Map<String, String>) {
        Logger.log("Analytics", "%s %s", category, params)
    }
}
