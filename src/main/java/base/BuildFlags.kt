package base

/**
 * Build switches; this build is a plain release build.
 */
object BuildFlags {
    val isDebug = false
    val isDeveloper = false
    val isStoreShots = false
    val isVideoCapture = false
}
