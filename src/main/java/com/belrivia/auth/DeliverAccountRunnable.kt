package com.belrivia.auth

/**
 * Hands the selected account to the screen on the main thread.
 */
internal class DeliverAccountRunnable(
        private val owner: SelectAccountViewModel,
        private val user: SalamanderUser
) : Runnable {
    override fun run() {
        owner.accounts.value = user
    }
}
