/*
 * Base for entity records decoded from web JSON that carry an identity code, description,
 * qualifications and a flattened set of owning-organization fields. The raw identity code is
 * normalised on first request and cached. The flat organization fields are assembled into an
 * OrganizationContent on first request and cached in the one non-final field. Subclasses supply
 * their EntityType, and the copy constructor carries cached values over.
 */
package com.belrivia.web.data;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;

import app.immutable.ImmutableList;

public abstract class WebResource
	extends EntityContent
{
	/**
	 * Cache of the normalised identity code. It is transient, so Gson skips it, and it is filled
	 * on the first getIdentityCode call.
	 */
	private transient NormalizedString processedIdentityCode;
	@SerializedName("IdentityCode")
	private final String               unprocessedIdentityCode;
	private final String               description;
	private OrganizationContent        organization;
	private final NormalizedString     organizationCountryCode;
	private final NormalizedString     organizationIdentityCode;
	private final String               organizationName;
	@SerializedName("OrganizationPK")
	private final long                 organizationId;
	private final NormalizedString     organizationStateTerritoryCode;
	private final NormalizedString     organizationTypeCode;
	private final String               organizationVerticalType;
	private final ImmutableList<ResourceQualification> qualifications;

	/**
	 * With only these defaults, every organization code is EMPTY and the id is 0, so
	 * getOrganization returns null.
	 */
	public WebResource(final EntityType type)
	{
		super(type);
		this.processedIdentityCode          = null;
		this.unprocessedIdentityCode        = "";
		this.description                    = "";
		this.organizationCountryCode        = NormalizedString.EMPTY;
		this.organizationIdentityCode       = NormalizedString.EMPTY;
		this.organizationName               = "";
		this.organizationId                 = 0;
		this.organizationStateTerritoryCode = NormalizedString.EMPTY;
		this.organizationTypeCode           = NormalizedString.EMPTY;
		this.organizationVerticalType       = "";
		this.qualifications
			= (ImmutableList<ResourceQualification>) ImmutableList.EMPTY;
	}

	public String getDescription()
	{
		return this.description;
	}

	@Override
	public String getIdentityCode()
	{
		// Normalises once and then reuses the result on later calls.
		if (this.processedIdentityCode == null) {
			this.processedIdentityCode
				= NormalizedString.Factory.fromString(this.unprocessedIdentityCode);
		}

		return this.processedIdentityCode.getValue();
	}

	public OrganizationContent getOrganization()
	{
		if (this.organization != null) {
			return  this.organization;
		}

		// Builds an organization when all four codes are non-empty or the id is positive. For
		// example, an id of 42 with empty codes qualifies, while an id of 0 with an empty country
		// code returns null, and the check runs again on each call.
		if (
			(
				(this.organizationCountryCode != NormalizedString.EMPTY)
				&& (this.organizationIdentityCode != NormalizedString.EMPTY)
				&& (this.organizationStateTerritoryCode != NormalizedString.EMPTY)
				&& (this.organizationTypeCode != NormalizedString.EMPTY)
			)
			|| (this.organizationId > 0)
		) {
			this.organization = (OrganizationContent) new OrganizationContent.Builder()
				.setCategory(CodeTables.categoryOf(this.organizationTypeCode.getValue()))
				.setCountryCode(this.organizationCountryCode)
				.setIdentityCode(this.organizationIdentityCode)
				.setName(this.organizationName)
				.setTerritoryCode(this.organizationStateTerritoryCode)
				.setVerticalType(this.organizationVerticalType)
				.setId(this.organizationId)
				.build();
		}

		return this.organization;
	}

	public ImmutableList<ResourceQualification> getQualifications() {
		return this.qualifications;
	}

	public String getUnprocessedIdentityCode() {
		return this.unprocessedIdentityCode;
	}

	/**
	 * Copies field references, including the cached normalised code and organization, so the copy
	 * skips recomputing them.
	 */
	public WebResource(final WebResource from)
	{
		super(from);
		this.processedIdentityCode = from.processedIdentityCode;
		this.description           = from.description;
		this.organization          = from.organization;
		this.unprocessedIdentityCode = from.unprocessedIdentityCode;
		this.organizationCountryCode = from.organizationCountryCode;
		this.organizationIdentityCode = from.organizationIdentityCode;
		this.organizationName = from.organizationName;
		this.organizationId = from.organizationId;
		this.organizationStateTerritoryCode = from.organizationStateTerritoryCode;
		this.organizationTypeCode = from.organizationTypeCode;
		this.organizationVerticalType = from.organizationVerticalType;
		this.qualifications = from.qualifications;
	}
}
