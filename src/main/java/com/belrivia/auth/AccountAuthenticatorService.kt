package com.belrivia.auth

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * An alternative AccountAuthenticatorService that takes a factory rather than requiring a
 * non-constructor method.
 */
open class AccountAuthenticatorService(
        private val factory: (Context) -> AccountAuthenticator)

  : Service() {
  /** The authenticator associated with this Service. */
  private var authenticator: AccountAuthenticator? = null

  final override fun onBind(intent: Intent): IBinder? {
    // Null if onCreate has not run, in which case binding yields no binder.
    return authenticator?.iBinder
  }

  final override fun onCreate() {
    // The factory runs once per service instance and receives the service as its Context.
    authenticator = factory(this)
  }
}
