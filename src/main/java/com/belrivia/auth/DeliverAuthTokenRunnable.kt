/*
 * Publishes the user ID and token, paired with the task's account, to the view model's
 * tokenLiveData, then clears its refreshTask.
 */
package com.belrivia.auth

internal class DeliverAuthTokenRunnable (
        private val task: RefreshTokenViewModel.RefreshAccessTokenTask,
        private val userId: Int,
        private val authToken: String
) : Runnable{

    override fun run() {
        task.viewModel.run {
            tokenLiveData.value = AuthTokenResult(userId, task.account, authToken)
            refreshTask = null
        }
    }
}
