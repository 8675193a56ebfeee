package com.belrivia.web.client;

import android.accounts.Account;

/**
 * getCurrentAccount throws a checked exception, so every caller must handle the case where no
 * account is set.
 */
public interface AccountSource {

    /**
     * Attempts to acquire the current active account.
     *
     * @return the current active account.
     * @throws NoAccountSetException if no account has been set.
     */
    Account getCurrentAccount() throws NoAccountSetException;

}
