/*
 * Maps organization fields read from a tag onto an entity builder supplied by a subclass, or
 * accepts and discards them in detached mode. Each field arrives through readField, which routes
 * it by enum constant. getOrganization creates the organization sub-builder on first use when the
 * entity builder has none yet.
 */
package com.belrivia.tags.io.v2;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.tags.io.TagReadException;

import java.util.Date;

import app.entity.Assignment;
import app.entity.IdentifiedEntity;
import app.entity.Organization;
import app.values.DateUtil;

public abstract class OrganizationResourceBuilder<
			T extends IdentifiedEntity,
			B extends IdentifiedEntity.EntityBuilder<T>>
		extends TagBuilder<T, B> {

	/**
	 * Types follow FieldDefinition: zero marks a variable-length value, while the country and
	 * state codes are two fixed bytes and the type code is one byte.
	 */
	public enum Field implements FieldDefinition {

		BARCODE_EXPIRATION (0),
		ORGANIZATION_COUNTRY_CODE (2),
		ORGANIZATION_STATE_CODE (2),
		ORGANIZATION_TYPE_CODE (1),
		ORGANIZATION_IDENTITY_CODE (0);

		private final int type;

		private Field (final int type) {
			this.type = type;
		}

		@Override
		public int getFieldType() {
			return type;
		}

	}

	public final boolean detached;

	public OrganizationResourceBuilder (B builder) {
		super (builder);
		detached = false;
	}

	/**
	 * The assignment builder is cast to B without a check. Detached mode makes readField skip
	 * every organization setter, so the null from getOrganization is never dereferenced there.
	 */
	public OrganizationResourceBuilder (Assignment.Builder builder) {
		super ((B) builder);
		detached = true;
	}

	@Override
	public boolean readField (
				FieldDefinition f,
				int type,
				String value)
			throws TagReadException {
		if (!(f instanceof Field))
			return false;
		switch ((Field) f) {
			case BARCODE_EXPIRATION:
				Date date = null;
				if (! "0".equals (value)) {
					date = DateUtil.parseFlexibleDate (value);
					if (date == null)
						throw new InvalidFieldException (f.toString(), value);
				}
				builder.setDate (date);
				break;
			case ORGANIZATION_COUNTRY_CODE:
				if (! detached)
					getOrganization().setCountryCode (value);
				break;
			case ORGANIZATION_STATE_CODE:
				if (! detached)
					getOrganization().setTerritoryCode (value);
				break;
			case ORGANIZATION_TYPE_CODE:
				if (! detached) {
					int organizationType = CodeTables.categoryOf (value);
					if (organizationType == 0)
						throw new InvalidFieldException (f.toString(), value);
					Organization.OrganizationBuilder organization = getOrganization();
					// The key is cleared only when the category actually changes, so a key from an
					// earlier category does not stay with the new one.
					if (organization.resourceCategory != organizationType) {
						organization.resourceCategory = organizationType;
						organization.key = null;
					}
				}
				break;
			case ORGANIZATION_IDENTITY_CODE:
				if (! detached)
					getOrganization().setIdentityCode (value);
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Gets the organization object being built, or null when detached.
	 */
	public final Organization.OrganizationBuilder getOrganization() {
		if (detached)
			return null;
		Organization.OrganizationBuilder builder = this.builder.organization;
		if (builder == null) {
			builder = new Organization.OrganizationBuilder();
			this.builder.organization = builder;
		}
		return builder;
	}

}
