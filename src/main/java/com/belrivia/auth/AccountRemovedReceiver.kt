package com.belrivia.auth

import android.accounts.AccountManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.belrivia.collector.accounts.TagAccountRemovedService

/**
 * A BroadcastReceiver which listens for accounts changing on the device and accounts being removed.
 * This receiver starts a JobIntentService that deletes all of the content associated with the
 * removed accounts.
 */
open class AccountRemovedReceiver<TService : AbstractAccountRemovedService> : BroadcastReceiver() {
  /** The account type for the managed Accounts. */
  val accountType = "com.belrivia.android.consumer"

  /** The Service class which runs the intent. */
  val serviceClass: Class<TService> = TagAccountRemovedService::class.java as Class<TService>

  /** The job ID to use to start the TagAccountRemovedService. */
  val jobId = 1;

  /**
   * Only ACTION_ACCOUNT_REMOVED for this account type enqueues work; every other case leaves
   * serviceIntent null.
   */
  final override fun onReceive(context: Context, intent: Intent) {
    val serviceIntent: Intent?

    when (intent.action) {
      // Account-list changes are accepted but start no cleanup and log nothing.
      AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION -> {
        serviceIntent = null
      }

      AccountManager.ACTION_ACCOUNT_REMOVED -> {
        val accountName = intent.getStringExtra("authAccount").orEmpty()
        val type = intent.getStringExtra("accountType").orEmpty()

        when {
            // A removal broadcast without a name or type is logged and dropped.
            accountName.isEmpty() || type.isEmpty() -> {
            Log.w("AppAuth", "Broadcast ${intent.action} missing the name or type.")
            serviceIntent = null
          }

          type == accountType -> {
            // Start the service to clean up the data of the removed account.
            serviceIntent = Intent(context, serviceClass).apply {
              putExtra("authAccount", accountName)
              putExtra("accountType", type)
            }
          }

          else -> {
            // Removals of other account types are ignored.
            serviceIntent = null
          }
        }
      }

      else -> {
        Log.w("AppAuth", "Unexpected broadcast action: ${intent.action}")
        serviceIntent = null
      }
    }

    if (serviceIntent != null) {
      // The job ID stays fixed at 1, since JobIntentService expects one ID per service class.
      JobIntentService.enqueueWork(context, serviceClass, jobId, serviceIntent)
    }
  }
}
