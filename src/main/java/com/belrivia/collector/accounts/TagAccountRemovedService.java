/*
 * Account-removal service that passes its superclass the table that TableRegistry holds for
 * AccountContract.
 */
package com.belrivia.collector.accounts;

import com.belrivia.auth.AbstractAccountRemovedService;
import com.belrivia.util.providers.TableRegistry;

import provider.contracts.AccountContract;

public final class TagAccountRemovedService extends AbstractAccountRemovedService {
	public TagAccountRemovedService() {
		super(TableRegistry.getTable(AccountContract.class));
	}
}
