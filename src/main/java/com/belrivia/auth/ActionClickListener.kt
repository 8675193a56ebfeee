/*
 * Runs one of two actions on click, chosen by actionId, and casts the host activity to the type
 * that action needs.
 */
package com.belrivia.auth

import android.Manifest
import android.view.View
import com.belrivia.collector.ActivityIncident
import androidx.appcompat.app.AppCompatActivity

/** Click listener that closes the account selection or requests the notification permission. */
class ActionClickListener(private val host: AppCompatActivity,private val actionId:Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (actionId) {
      // Any actionId other than 0 assumes the host is an ActivityIncident, and the cast throws if
      // it is not.
      0 -> (host as ActivitySelectAccount<*>).finish()
      else -> (host as ActivityIncident).apply {
        // The flag is set on the view model before the permission prompt is launched.
        viewModel!!.notificationPermissionRequested = true
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
      }

    }
  }
}
