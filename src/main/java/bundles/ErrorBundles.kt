package bundles

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import androidx.annotation.StringRes

/** The result of an authenticator request that failed: the error code and its message. */
fun errorBundle(context: Context, errorCode: Int, @StringRes messageResId: Int): Bundle {
    return Bundle(2).apply {
        putInt(AccountManager.KEY_ERROR_CODE, errorCode)
        putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(messageResId))
    }
}
