/*
 * Reacts to LiveData changes in one of two ways, chosen by kind. With kind 0, the target is an
 * AbstractAddAccountActivity, and the position of each SalamanderUserEntry sets the login screen
 * state. With any other kind, the target is an IncidentActivityFragment, and each non-null
 * Incident updates the reference time of the fragment's events adapter.
 */
package com.belrivia.auth

import android.accounts.AccountManager
import android.os.Bundle
import androidx.lifecycle.Observer
import com.belrivia.collector.IncidentActivityFragment
import com.belrivia.collector.R
import com.belrivia.util.providers.Incident
import app.ui.ViewUtils

/** An observer for the LiveData from a view model. */
class ViewModelObserver(private val kind: Int, private val target: Any)
    : Observer<Any?>
{
  override fun onChanged(value: Any?) {
    when (kind) {
      0 -> {
        // AbstractAddAccountActivity.onCreate registers this observer with kind 0. Its login
        // method posts an entry with position 1, so a login attempt first shows the progress view.
        val activity = target as AbstractAddAccountActivity<*>
        val entry = value as SalamanderUserEntry

        when (entry.position) {
          0 -> {
            // The activity's finish passes this bundle to the authenticator response's onResult;
            // without it, finish reports a cancel instead.
            activity.resultBundle = Bundle(6).apply {
              val user = entry.user

              putString(
                  AccountManager.KEY_ACCOUNT_NAME,
                  user.account.name)
              putString(
                  AccountManager.KEY_ACCOUNT_TYPE,
                  user.account.type)

              putString(
                  "com.belrivia.auth.ACCOUNT_DISPLAY_NAME",
                  user.displayName)
              putString(
                  "com.belrivia.auth.ACCOUNT_FIRST_NAME",
                  user.firstName)
              putString(
                  "com.belrivia.auth.ACCOUNT_LAST_NAME",
                  user.lastName)
              putLong(
                  "com.belrivia.auth.ACCOUNT_ID",
                  user.id)
            }

            activity.finish()
          }

          1 -> {
            ViewUtils.crossFade(activity.resources, activity.loginContent, activity.loginProgress)
          }

          // Positions 2 to 7 each show one error string, and showError crossfades from the
          // progress view back to the form. Any position not listed changes nothing.
          2 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorInvalidCredentials))
          }

          3 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorCommunicationError))
          }

          4 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorResponseError))
          }

          5 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorUnauthorized))
          }

          6 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorLinkedPersonRequired))
          }

          7 -> {
            activity.showError(
                activity.getString(
                    R.string.loginErrorNormalUserRequired))
          }
        }
      }

      else -> {
        val correct = target as IncidentActivityFragment
        val data = value as Incident?

        if (data != null) {
          correct.eventsAdapter.also {
            // The reference comparison also reassigns an end time that is equal but is a different
            // object.
            if (it.referenceTime !== data.endTime) {
              it.referenceTime = data.endTime

              // With no events there are no rows to rebind, so the refresh is skipped.
              if (it.events.isNotEmpty()) {
                it.notifyDataSetChanged()
              }
            }
          }
        }
      }
    }
  }
}
