/*
 * Wraps one required IncidentContent as a request body, throwing IllegalArgumentException when it
 * is null.
 */
package com.belrivia.web.data;

public final class NewIncidentContent {
	private final IncidentContent item;
	
	public NewIncidentContent(final IncidentContent item) {
		if (item == null) {
			throw new IllegalArgumentException("item must not be null.");
		}
		
		this.item = item;
	}
	
	public IncidentContent getIncident() {
		return item;
	}
}
