package com.belrivia.auth

/**
 * Runnable to send user information back to the main thread.
 */
internal class DeliverUserRunnable(
        private val owner: SelectAccountViewModel,
        private val user: SalamanderUser
) : Runnable {
    override fun run() {
        owner.run {
            selectAccount(user)
        }
        // Posting queues account delivery after selectAccount, once this runnable has finished.
        owner.mainHandler.post(DeliverAccountRunnable(owner, user))
    }
}
