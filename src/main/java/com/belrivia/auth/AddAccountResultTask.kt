package com.belrivia.auth

import android.accounts.AccountManager
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.os.Bundle
import android.util.Log
import java.io.IOException

/**
 * Waits off the main thread for the add-account flow to end. An added account is looked up in the
 * stored accounts and selected; in every case the view model may start another flow afterwards.
 */
internal class AddAccountResultTask(
        private val future: AccountManagerFuture<Bundle>,
        private val owner: SelectAccountViewModel
) : Runnable {
    override fun run() {
        try {
            val result = future.result
            val name = result.getString(AccountManager.KEY_ACCOUNT_NAME)
            val type = result.getString(AccountManager.KEY_ACCOUNT_TYPE)
            val user = owner.onLoadAccounts().firstOrNull { it.account.name == name && it.account.type == type }
            if (user != null) {
                DeliverUserRunnable(owner, user).run()
            }
        } catch (e: OperationCanceledException) {
            Log.d("SalamanderAuth", "Adding an account was canceled.")
        } catch (e: AuthenticatorException) {
            Log.w("SalamanderAuth", "Unable to add an account.", e)
        } catch (e: IOException) {
            Log.w("SalamanderAuth", "Unable to add an account.", e)
        } finally {
            owner.mainHandler.post { owner.addingAccount = false }
        }
    }
}
