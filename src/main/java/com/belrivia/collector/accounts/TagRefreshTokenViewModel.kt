/*
 * Refresh-token view model that reads and writes an account's token data through AppHelpers with
 * the inherited account manager. These are the same calls TagAuthenticator makes, so both see the
 * same stored token data.
 */
package com.belrivia.collector.accounts

import android.accounts.Account
import android.app.Application
import com.google.android.gms.internal.mlkit_vision_barcode.AppHelpers
import com.belrivia.auth.RefreshTokenViewModel
import com.belrivia.auth.TokenData

class TagRefreshTokenViewModel(application: Application) : RefreshTokenViewModel(application) {
    override fun getCurrentTokenData(account: Account, authTokenType: String): TokenData {
        return AppHelpers.readTokenData(account, accountManager, authTokenType)
    }

    override fun saveTokenData(account: Account, authTokenType: String, data: TokenData) {
        AppHelpers.storeTokenData(accountManager, account, authTokenType, data)
    }
}
