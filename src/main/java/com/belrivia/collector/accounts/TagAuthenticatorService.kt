/*
 * Exposes the account authenticator as a service, building a TagAuthenticator that supports the
 * TAG and MEDICAL token types.
 */
package com.belrivia.collector.accounts

import app.immutable.ImmutableList
import com.belrivia.auth.AccountAuthenticatorService

class TagAuthenticatorService : AccountAuthenticatorService({ context ->
    TagAuthenticator(
        context, ImmutableList.of("TAG", "MEDICAL")
    )
})
