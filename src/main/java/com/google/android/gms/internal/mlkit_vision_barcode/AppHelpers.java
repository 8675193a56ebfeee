package com.google.android.gms.internal.mlkit_vision_barcode;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.belrivia.auth.TokenData;
import com.belrivia.collector.R;
import com.belrivia.collector.accounts.AccountTokenStore;

/**
 * The app's helpers: the message for each scan result code, and the token data kept with an
 * account.
 */
public final class AppHelpers {

    private AppHelpers() {
    }

    /**
     * @return the string resource that describes a failed scan's result code
     */
    public static int scanMessage(int resultCode) {
        switch (resultCode) {
            case 1:
                return R.string.msg_scan_unsupported_record;
            case 2:
                return R.string.msg_scan_no_ndef_message;
            case 3:
                return R.string.msg_scan_connect_failed;
            case 4:
                return R.string.msg_scan_read_failed;
            case 5:
                return R.string.msg_scan_tag_lost;
            case 6:
                return R.string.msg_scan_invalid_data;
            case 7:
                return R.string.msg_scan_no_data;
            default:
                return R.string.msg_scan_unknown_tag;
        }
    }

    /**
     * Reads the token data of a token type: the client and refresh values from the account's user
     * data, the access token from the account manager's cache ("" when none).
     */
    public static TokenData readTokenData(Account account, AccountManager accountManager, String authTokenType) {
        AccountTokenStore store = new AccountTokenStore(account, accountManager, authTokenType);
        String accessToken = accountManager.peekAuthToken(account, authTokenType);
        return new TokenData(accessToken == null ? "" : accessToken,
                store.getValue("client_id"),
                store.getValue("client_secret"),
                store.getValue("refresh_token"),
                store.getValue("scope"));
    }

    /**
     * Stores the client and refresh values of a token type in the account's user data; null data
     * clears them. The access token is set by the callers.
     */
    public static void storeTokenData(AccountManager accountManager, Account account, String authTokenType, TokenData data) {
        AccountTokenStore store = new AccountTokenStore(account, accountManager, authTokenType);
        store.putValue("client_id", data == null ? "" : data.getClientId());
        store.putValue("client_secret", data == null ? "" : data.getClientSecret());
        store.putValue("refresh_token", data == null ? "" : data.getRefreshToken());
        store.putValue("scope", data == null ? "" : data.getScope());
    }
}
