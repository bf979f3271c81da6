package core

/**
 * Crash reporting. No reporting service is linked: keys and non-fatal exceptions go to the log.
 */
object CrashReporter {
    fun setInt(key: String, value: Int) {
        Logger.log("CrashReporter", "%s=%s", key, value)
    }

    fun setString(key: String, value: String?) {
        Logger.log("CrashReporter", "%s=%s", key, value)
    }

    fun setBoolean(key: String, value: Boolean) {
        Logger.log("CrashReporter", "%s=%s", key, value)
    }

    fun logException(e: Throwable) {
        Logger.error(e)
    }
}
