package com.belrivia.auth

import android.accounts.Account

/**
 * An entry in the list of available user accounts.
 *
 * @property user The added user placeholder object.
 * @property position The position in the user list.
 */
class SalamanderUserEntry(val user: SalamanderUser, val position: Int) {
    /**
     * Create a new user entry from the specified [account] and [position].
     */
    constructor(position: Int, account: Account)
            : this(SalamanderUser(account), position)
}
