/*
 * Account-removal broadcast receiver, tied through its type argument to TagAccountRemovedService.
 */
package com.belrivia.collector.accounts;

import com.belrivia.auth.AccountRemovedReceiver;

public final class TagAccountRemovedReceiver extends AccountRemovedReceiver<TagAccountRemovedService> {
}
