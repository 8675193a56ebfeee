/*
 * Responder entry of a plan, tagged EntityType.RESPONDER, holding a first name, last name and
 * rank, with the rank read from the OrgRank JSON key; each string starts empty.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public final class PlannedResponder extends PlannedResource
{
	private final String firstName;
	private final String lastName;
	@SerializedName("OrgRank")
	private final String rank;

	public PlannedResponder()
	{
		super(EntityType.RESPONDER);
		firstName = "";
		lastName = "";
		rank = "";
	}

	public final String getFirstName() { return firstName; }
	public final String getLastName() { return lastName; }
	@SuppressWarnings("SpellCheckingInspection")
	public final String getRank() { return rank; }
}
