/*
 * Holds an immutable list of NodeReference values and carries it across Android Parcels. The list
 * is the only parcelled field: writeToParcel writes it with writeItems and the private Parcel
 * constructor reads it back with NodeReference.CREATOR, so both sides must stay paired. The
 * no-argument constructor starts from the shared empty list.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.values.ParcelExtensionsKt;

import app.immutable.ImmutableList;

/**
 * Wraps a list of {@link NodeReference}s.
 */
@SuppressWarnings("unused")
public final class NodeListWrapper implements Parcelable {
	
	public static final Creator<NodeListWrapper> CREATOR = new Creator<NodeListWrapper>() {
		
		@Override
		public NodeListWrapper createFromParcel(final Parcel p) {
			return new NodeListWrapper(p);
		}
		
		@Override
		public NodeListWrapper[] newArray(final int size) {
			return new NodeListWrapper[size];
		}
	};
	
	private final ImmutableList<NodeReference> nodes;
	
	
	@SuppressWarnings("unused")
	public NodeListWrapper() {
		nodes = (ImmutableList<NodeReference>) ImmutableList.EMPTY;
	}
	
	private NodeListWrapper(final Parcel p) {
		nodes = ParcelExtensionsKt.readList(p, NodeReference.CREATOR);
	}
	
	
	public ImmutableList<NodeReference> getNodes() {
		return nodes;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(final Parcel p, final int flags) {
		ParcelExtensionsKt.writeItems(p, nodes);
	}
}
