package com.belrivia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.os.Bundle
import android.util.Log
import java.io.IOException

/**
 * Waits off the main thread for the add-account flow to end. The added account, described by the
 * result bundle that ViewModelObserver fills in, is handed to the main thread to be selected; a
 * canceled or failed flow lets the view model start another one.
 */
internal class AddAccountResultTask(
        private val future: AccountManagerFuture<Bundle>,
        private val owner: SelectAccountViewModel
) : Runnable {
    override fun run() {
        try {
            val result = future.result
            val user = SalamanderUser(
                    Account(result.getString(AccountManager.KEY_ACCOUNT_NAME),
                            result.getString(AccountManager.KEY_ACCOUNT_TYPE)),
                    result.getLong("com.belrivia.auth.ACCOUNT_ID", -1),
                    result.getString("com.belrivia.auth.ACCOUNT_DISPLAY_NAME").orEmpty(),
                    result.getString("com.belrivia.auth.ACCOUNT_FIRST_NAME").orEmpty(),
                    result.getString("com.belrivia.auth.ACCOUNT_LAST_NAME").orEmpty())
            owner.mainHandler.post(DeliverUserRunnable(owner, user))
        } catch (e: OperationCanceledException) {
            Log.d("SalamanderAuth", "Adding an account was canceled.")
            owner.mainHandler.post { owner.addingAccount = false }
        } catch (e: AuthenticatorException) {
            Log.w("SalamanderAuth", "Unable to add an account.", e)
            owner.mainHandler.post { owner.addingAccount = false }
        } catch (e: IOException) {
            Log.w("SalamanderAuth", "Unable to add an account.", e)
            owner.mainHandler.post { owner.addingAccount = false }
        }
    }
}
