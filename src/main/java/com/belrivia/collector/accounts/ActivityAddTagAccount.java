/*
 * Account-adding screen backed by CollectorAddAccountViewModel, titled with the addAccountTitle
 * string resource.
 */
package com.belrivia.collector.accounts;

import com.belrivia.auth.AbstractAddAccountActivity;
import com.belrivia.collector.R;

public final class ActivityAddTagAccount extends AbstractAddAccountActivity<CollectorAddAccountViewModel> {
	public ActivityAddTagAccount() {
		super(CollectorAddAccountViewModel.class, R.string.addAccountTitle);
	}
}
