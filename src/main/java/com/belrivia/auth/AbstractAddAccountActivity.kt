package com.belrivia.auth

import android.accounts.Account
import android.os.AsyncTask
import android.os.Bundle
import androidx.annotation.StringRes
import com.belrivia.collector.R

/**
 * An activity that adds accounts to the account manager.
 */
abstract class AbstractAddAccountActivity<TViewModel : AddAccountViewModel>(
        /** The class of the ViewModel. */
        viewModelClass: Class<TViewModel>,

        /** The resource ID for the title of this activity. */
        @StringRes
        titleResId: Int) : BaseAddAccountActivity<TViewModel>(viewModelClass, titleResId) {

  /** If true, make the new account active after logging in. */
  private var makeAccountActive = false

  final override fun login(username: String, password: String) {
    with (viewModel) {
      resetState()

      val existingAccounts = accountManager.getAccountsByType(
          "com.belrivia.android.consumer")

      // Names are compared ignoring case, so an account differing only in case is refused.
      if (existingAccounts.any { it.name.equals(username, ignoreCase = true) }) {
        showError(getString(R.string.accountExistsMessage))
        return
      }

      // Only one login task runs at a time; further submits do nothing while one is set.
      if (loginTask == null) {
        resetState()

        val account = Account(username, "com.belrivia.android.consumer")
        // Posting position 1 switches the screen to progress before the task starts.
        resultLiveData.value = SalamanderUserEntry(SalamanderUser(account), 1)

        AddAccountViewModel.LoginTask(this, account, password, makeAccountActive).also {
          loginTask = it
          // The task runs on the shared pool, off the main thread.
          AsyncTask.THREAD_POOL_EXECUTOR.execute(it)
        }
      }
    }
  }

  final override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Defaults to false when the extra is absent.
    makeAccountActive = intent.getBooleanExtra(
        "com.belrivia.auth.MAKE_ACCOUNT_ACTIVE", false)
 
    // The observer follows this activity's lifecycle.
    viewModel.resultLiveData.observe(this,
        ViewModelObserver(0, this))
  }

}
