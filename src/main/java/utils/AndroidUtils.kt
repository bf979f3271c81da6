/*
 * Small Android helpers: whether an intent has an activity to handle it, whether a package is
 * installed, and opening a URL in a viewer.
 */
package utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import core.AppContext

object AndroidUtils {
    fun canResolve(context: Context, intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Needed because the application context starts the activity, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppContext.getContext().startActivity(intent)
    }
}
