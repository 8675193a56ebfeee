package com.belrivia.auth

import android.accounts.Account

/**
 * Information about a user account.
 *
 * @property account Basic account information.
 * @property id The user ID.
 * @property displayName The user's display name.
 * @property firstName The first name of the user.
 * @property lastName The last name of the user.
 * @property isActive Whether the user is active.
 */
data class SalamanderUser(
        val account: Account,
        val id: Long = -1,
        val displayName: String = "",
        val firstName: String = "",
        val lastName: String = "",
        val isActive: Boolean = false
)
