package com.belrivia.auth

/**
 * Hands the selected account to the screen on the main thread, which then closes with it, and
 * lets the view model start another add-account flow.
 */
internal class DeliverAccountRunnable(
        private val owner: SelectAccountViewModel,
        private val user: SalamanderUser
) : Runnable {
    override fun run() {
        owner.accounts.value = user
        owner.addingAccount = false
    }
}
