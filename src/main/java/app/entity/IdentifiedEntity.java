/*
 * Base for entities identified by type and identity code, optionally tied to an organization,
 * built from an EntityBuilder or read from a Parcel. The builder constructor takes the
 * organization from the builder, shared through an optional table, or else from the member group,
 * then derives key from the entity's type and code plus the organization's codes. equals and
 * hashCode rest on that key alone. writeFields and the Parcel constructor mirror each other field
 * for field, and can replace the organization by its key when the reader holds a matching
 * organization table.
 */
package app.entity;

import android.os.Parcel;

import com.belrivia.util.EntityType;

import java.util.Date;
import java.util.Map;

import app.values.EntityIdentity;
import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

/** @hide */
public abstract class IdentifiedEntity extends DecodedTag {

	public final EntityType entityType;

	public final boolean hasTime;

	public final long timeMillis;

	public final String identityCode;

	public final boolean hasEncounter;

	public final Organization organization;

	public final Location2 location;

	public final EntityIdentity key;

	/**
	 * Two entities are equal when their keys match, whatever their time, location or encounter
	 * flag.
	 */
	@Override
	public final boolean equals(Object o) {
		if (o instanceof IdentifiedEntity) {

			return key.equals(((IdentifiedEntity) o).key);
		}

		return false;
	}

	@Override
	public final int hashCode() {

		return key.cachedHash;
	}

	/**
	 * @param organizations
	 *            An optional map from which organizations are shared and into
	 *            which newly created ones are added.
	 * @param noOrg
	 *            True to create the entity without an organization.
	 */
	public IdentifiedEntity(final EntityBuilder<?> b, final MemberGroup group, final Map<EntityIdentity, Organization> organizations,
			final boolean noOrg) {
		// --- Fields ----:
		entityType = b.entityType;
		timeMillis = b.timeMillis;
		hasTime = b.hasTime;
		identityCode = b.identityCode;
		hasEncounter = group != null;
		location = b.location;
		if (StringUtils.isBlank(identityCode)) {

			throw new IllegalArgumentException("The identity code is invalid.");
		}
		if (noOrg) {
			organization = null;
		} // if
		else {

			Organization org;
			Organization.OrganizationBuilder ob = b.organization;
			// Without an organization builder the group's organization is used; with neither, org
			// stays null and the check below throws.
			if (ob == null) {
				org = group != null ? group.organization : null;
			} // if
			else // ob != null:
			{
				if (organizations != null) {
					// --- attempt to resolve ----:
					EntityIdentity k = ob.key;
					// The key is computed once and cached on the builder, so later entities built
					// from the same builder reuse it; the Organization builder setters clear it
					// when a keyed field changes.
					if (k == null) {

						String id = ob.identityCode;
						String cc = ob.countryCode;
						String sc = ob.territoryCode;
						int rc = ob.resourceCategory;
						ob.key = k = EntityIdentity.create(EntityType.ORGANIZATION, id, cc, sc, rc, null);
					} // if
					// Through the table, builders carrying the same identity code, country,
					// territory and category share one Organization instance; the first one built
					// is kept, together with its name, location and rank.
					org = organizations.get(k);
					if (org == null) {
						org = new Organization(ob);
						organizations.put(org.key, org);
					} // if
				} // if
				else {

					org = new Organization(ob);
				} // else
			} // else

			if (org == null) {

				throw new IllegalArgumentException("Unable to determine the entity's organization.");
			} // if

			organization = org;
		} // else
		final Organization o = organization;
		// The organization's codes become part of the entity key, so the same identity code under
		// two organizations yields two different keys; without an organization only type and code
		// count.
		if (o != null) {

			key = EntityIdentity.create(entityType, identityCode, o.countryCode, o.territoryCode, o.resourceCategory, o.identityCode);
		} // if
		else {

			key = EntityIdentity.create(entityType, identityCode, null, null, 0, null);
		} // else
	}

	public final Date getDate() {
		// Returns null rather than a date at epoch zero when no time was set.
		return hasTime ? new Date(timeMillis) : null;
	}

	@Override
	public final void writeToParcel(final Parcel p, final int flags) {

		writeFields(p, flags, false);
	}

	/**
	 * @param omitOrgFields
	 *            Set this to true to write only the organization's key instead
	 *            of the whole organization; the key is then resolved through an
	 *            organization table on the reading side.
	 */
	public void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {
		key.writeToParcel(p, flags);
		p.writeInt(entityType.getCode());
		p.writeLong(timeMillis);
		ParcelExtensionsKt.writeBoolean(p, hasTime);
		p.writeString(identityCode);
		ParcelExtensionsKt.writeBoolean(p, hasEncounter);
		location.writeToParcel(p, flags);
		//--- organization ----:
		final Organization o = organization;
		// A key reference is written only when there is an organization and omitOrgFields is true;
		// otherwise the whole organization, or a null marker, follows.
		final boolean writeKey = o != null && omitOrgFields;
		ParcelExtensionsKt.writeBoolean(p, writeKey);
		if (writeKey) {
			o.key.writeToParcel(p, flags);
		} // if
		else {

			ParcelExtensionsKt.writeNullableParcelable(p, o);
		} // else
	}

	/**
	 * The variable 'orgs' may be <i>null</i> when no organization references
	 * were written.
	 */
	public IdentifiedEntity(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
		super(0);
		// Fields are read in exactly the order writeFields writes them.
		key = EntityIdentity.CREATOR.createFromParcel(p);
		entityType = EntityType.checkCode(p.readInt());
		timeMillis = p.readLong();
		hasTime = ParcelExtensionsKt.readBoolean(p);
		identityCode = StringUtils.trimUpper(p.readString());
		hasEncounter = ParcelExtensionsKt.readBoolean(p);
		location = Location2.CREATOR.createFromParcel(p);
		// When this flag is set, orgs must be supplied and hold the referenced organization; a
		// missing entry throws instead of leaving organization null.
		final boolean usesOrganizationReferences = ParcelExtensionsKt.readBoolean(p);
		if (usesOrganizationReferences) {

			organization = orgs.get(EntityIdentity.CREATOR.createFromParcel(p));
			if (organization == null) {

				throw new IllegalArgumentException("Invalid organization reference.");
			} // if
		} // if
		else {

			organization = ParcelExtensionsKt.readNullableParcelable(p, Organization.CREATOR);
		} // else
		// The identity code is checked after trimUpper, so a code that was only whitespace is
		// rejected here as well.
		if (StringUtils.isBlank(identityCode)) {

			throw new IllegalArgumentException("The identity code is invalid.");
		}
	}

	public static abstract class EntityBuilder<T extends IdentifiedEntity> extends RecordBuilder<T> {

		public final EntityType entityType;

		public boolean hasTime;

		public long timeMillis;

		public String identityCode = "";

		public Organization.OrganizationBuilder organization;

		public Location2 location = Location2.EMPTY;

		public EntityBuilder(final EntityType et) {
			if (et == null) {
				throw new NullPointerException("The entity type may not be null.");
			} // if
			entityType = et;
		}

		public final void setIdentityCode(final String s) {

			identityCode = StringUtils.trimUpper(s);
		}

		public final void setDate(final Date d) {
			// Passing null clears hasTime but leaves the previous timeMillis in place; getDate
			// then returns null.
			if (d == null) {
				hasTime = false;
			} // if
			else {
				hasTime = true;
				timeMillis = d.getTime();
			} // else
		}

		public abstract T build(MemberGroup group, Map<EntityIdentity, Organization> orgs);

	}

}
