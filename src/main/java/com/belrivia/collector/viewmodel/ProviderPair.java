/*
 * Immutable pair of two AccountMembership values, labelled primary and secondary; the constructor
 * stores both as given, with no null or equality checks.
 */
package com.belrivia.collector.viewmodel;

public final class ProviderPair {
	
	public final com.belrivia.util.providers.AccountMembership primaryProvider;
	public final com.belrivia.util.providers.AccountMembership secondaryProvider;
	
	
	public ProviderPair(com.belrivia.util.providers.AccountMembership primaryProvider, com.belrivia.util.providers.AccountMembership secondaryProvider) {
		this.primaryProvider = primaryProvider;
		this.secondaryProvider = secondaryProvider;
	}
}
