/*
 * Account-selection screen whose superclass receives LocalAccountRepository as its repository
 * class.
 */
package com.belrivia.collector.accounts;

import com.belrivia.auth.ActivitySelectAccount;

public final class ActivitySelectTagAccount extends ActivitySelectAccount<LocalAccountRepository> {
    public ActivitySelectTagAccount() {
        super(LocalAccountRepository.class);
    }
}
