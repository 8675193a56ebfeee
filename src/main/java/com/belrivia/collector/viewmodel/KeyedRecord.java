/*
 * Immutable holder pairing a row id with an entity descriptor and a list of event records; all
 * three are fixed at construction.
 */
package com.belrivia.collector.viewmodel;

import app.immutable.ImmutableList;
import app.values.EntityDescriptor;
import provider.contracts.EventRecord;

public final class KeyedRecord {
	
	public final long rowId;
	
	public final EntityDescriptor owner;
	
	public final ImmutableList<EventRecord> liveData;

	public KeyedRecord(long rowId, EntityDescriptor owner, ImmutableList<EventRecord> liveData) {
		this.rowId = rowId;
		this.owner = owner;
		this.liveData = liveData;
	}
}
