/*
 * Account authenticator for the TAG and MEDICAL token types. It delegates storing and reading an
 * account's token data to AppHelpers, using the inherited account manager, and supplies a readable
 * label for each type.
 */
package com.belrivia.collector.accounts

import android.accounts.Account
import android.content.Context
import app.immutable.ImmutableList
import com.google.android.gms.internal.mlkit_vision_barcode.AppHelpers
import com.belrivia.auth.AccountAuthenticator
import com.belrivia.auth.TokenData
import com.belrivia.collector.R

class TagAuthenticator(context: Context, supportedAuthTokenTypes: ImmutableList<String>) :
    AccountAuthenticator(context, supportedAuthTokenTypes) {

    override fun getTokenData(account: Account, authTokenType: String): TokenData {
        return AppHelpers.readTokenData(account, accountManager, authTokenType)
    }

    override fun storeTokenData(account: Account, authTokenType: String, data: TokenData) {
        AppHelpers.storeTokenData(accountManager, account, authTokenType, data)
    }

    override fun getAuthTokenLabel(authTokenType: String): String? {
        if (authTokenType == "TAG") {
            return context.getString(R.string.auth_token_type_tag)
        } else if (authTokenType == "MEDICAL") {
            return context.getString(R.string.auth_token_type_medical)
        }

        // Any other token type has no label and yields null.
        return null
    }
}
