/*
 * On each process start, onCreate installs the shared InternetAvailabilityMonitor, saves the
 * installed version code in private preferences and loads the location-disclosure flag. It then
 * passes the previous and current versions to onVersionChecked, so subclasses can react to an
 * install or upgrade. markDisclosureShown later saves that flag.
 */
package app.values

import android.app.Application
import android.content.SharedPreferences
import android.os.Build

abstract class CollectorApplication : Application() {

    private val prefsName: String = "STICollector"
    var disclosureShown: Boolean = false

    final override fun onCreate() {
        super.onCreate()

        check(InternetAvailabilityMonitor.instance == null) { "Monitor has already been initialized." }
        InternetAvailabilityMonitor.instance = InternetAvailabilityMonitor(this)

        val prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
        // This is 0 when no version has been stored yet, so on a first install onVersionChecked
        // receives prevVersion 0.
        val prevVersion = prefs.getLong("lastVersion", 0)

        val version = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            @Suppress("DEPRECATION")
            getCurrentPackageInfo().versionCode.toLong()
        } else {
            getCurrentPackageInfo().longVersionCode
        }

        if (version != prevVersion) {
            val edit = prefs.edit()
            edit.putLong("lastVersion", version)
            edit.apply()
        }

        disclosureShown = prefs.getBoolean("initialLocationDisclosureShown", false)

        onVersionChecked(prefs, prevVersion, version)
    }

    open fun onVersionChecked(
        prefs: SharedPreferences,
        prevVersion: Long,
        version: Long
    ) {

    }

    /**
     * Writes at most once per process, because the in-memory flag stops later calls early; apply
     * saves in the background.
     */
    fun markDisclosureShown() {
        if (!disclosureShown) {
            disclosureShown = true
            val prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
            val edit = prefs.edit()
            edit.putBoolean("initialLocationDisclosureShown", true)
            edit.apply()
        }
    }

}
