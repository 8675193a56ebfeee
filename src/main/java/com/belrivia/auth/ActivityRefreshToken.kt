/*
 * Shows a login form fixed to one account so the user can re-enter a password and refresh an auth
 * token. onCreate reads the account name, account type and token type from the launching intent
 * and observes the view model's token results. login starts a single background refresh, and
 * onTokenRefreshed turns each status into a progress cross-fade, an error message, or a result
 * bundle followed by finish.
 */
package com.belrivia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.os.AsyncTask
import android.os.Bundle
import com.belrivia.collector.R
import app.ui.ViewUtils

abstract class ActivityRefreshToken<TViewModel : RefreshTokenViewModel>(
  viewModelClass: Class<TViewModel>,
  rootLayoutId: Int
) : BaseAddAccountActivity<TViewModel>(viewModelClass, rootLayoutId) {

  companion object {
    const val DEFAULT_STATE = 0
  }

  lateinit var accountType: String
  lateinit var authTokenType: String

  override fun login(email: String, password: String) {
    val account = Account(email, accountType)

    // The task stored on the view model works as a guard: while one is set, further login calls
    // start nothing, so repeated taps cannot launch parallel refreshes.
    if (viewModel.refreshTask == null) {
      // Status 1: a refresh has been started.
      viewModel.tokenLiveData.value = AuthTokenResult(
        1,
        account,
        ""
      )

      val task =
        RefreshTokenViewModel.RefreshAccessTokenTask(viewModel, account, password, authTokenType)

      AsyncTask.THREAD_POOL_EXECUTOR.execute(task)
      viewModel.refreshTask = task
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // All three extras are checked before super.onCreate, so an empty or missing value throws
    // before base setup runs, and the lateinit fields are already set when it does.
    val accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) ?: ""
    if (accountName.isEmpty()) {
      throw IllegalArgumentException("Intent did not include a valid account name.")
    }

    accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE) ?: ""
    if (accountType.isEmpty()) {
      throw IllegalArgumentException("Intent did not include a valid account type.")
    }

    authTokenType = intent.getStringExtra("com.belrivia.auth.AUTH_TOKEN_TYPE") ?: ""
    if (authTokenType.isEmpty()) {
      throw IllegalArgumentException("Intent did not include a valid auth token type.")
    }

    super.onCreate(savedInstanceState)

    (usernameLayout ?: throw IllegalStateException("Username layout is not initialized.")).apply {
      (editText ?: throw IllegalStateException("Missing username EditText.")).setText(accountName)

      // The name comes from the intent and cannot be edited; only the password can change.
      setEnabled(false)
    }

    // Runs only on a fresh start, so the prompt and focus are not applied again when the activity
    // is recreated from saved state.
    if (savedInstanceState == null) {
      showError(getString(R.string.reenterPasswordMessage))
      passwordLayout?.apply { editText?.requestFocus() }
    }

    viewModel.tokenLiveData.observe(this, ::onTokenRefreshed)
  }

  private fun onTokenRefreshed(result: AuthTokenResult) {
    when (result.userId) {
      // Refresh in progress
      1 -> {
        ViewUtils.crossFade(resources, loginContent, loginProgress)
      }
      // Refresh succeeded
      0 -> {
        // The capacity of 3 matches the account name, account type and token put below.
        resultBundle = Bundle(3).apply {
          result.account.apply {
            putString(AccountManager.KEY_ACCOUNT_NAME, name)
            putString(AccountManager.KEY_ACCOUNT_TYPE, type)
          }
          putString("authtoken", result.authToken)
        }
        finish()
      }
      5 -> {
        showError(getString(R.string.loginErrorUnauthorized))
      }
      3 -> {
        showError(getString(R.string.loginErrorCommunicationError))
      }
      4 -> {
        showError(getString(R.string.loginErrorResponseError))
      }
      2 -> {
        showError(getString(R.string.loginErrorInvalidCredentials))
      }
    }
  }
}
