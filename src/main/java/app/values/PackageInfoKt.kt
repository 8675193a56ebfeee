/*
 * Gets the PackageInfo for the app's own package with no flags, using the PackageInfoFlags
 * overload from TIRAMISU on and the int overload before it.
 */
package app.values

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.content.pm.PackageManager

internal fun Context.getCurrentPackageInfo(): PackageInfo {
    val manager = packageManager

    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
        @Suppress("DEPRECATION")
        manager.getPackageInfo(packageName, 0)
    } else {
        manager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
    }
}
