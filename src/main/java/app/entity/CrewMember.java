/*
 * Holds the fields shared by responders, equipment and groups, filled from a ParticipantBuilder or
 * from a Parcel. writeFields appends these fields after the superclass fields in this order:
 * category, designation, subKind, resourceType, the qualification count with each qualification,
 * and tagId. The parcel constructor reads them back in exactly that order. ParticipantCreator lets
 * subclasses be read with an organization map.
 */
package app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.values.EntityIdentity;
import app.values.StringUtils;

/**
 * An entity that can be a member of a crew: a responder, a piece of equipment or a group.
 */
public abstract class CrewMember extends IdentifiedEntity {

	public final int category;

	public final String designation;

	public final String subKind;

	public final int resourceType;

	public final Set<Qualification> qualifications;

	public final Location2 tagId;

	public CrewMember(final ParticipantBuilder<?> b, final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
		super(b, group, orgs, false);
		category = b.category;
		designation = b.designation;
		subKind = b.subKind;
		resourceType = b.resourceType;
		tagId = b.tagId;
		// Null qualification builders are skipped. Equal qualifications collapse in the HashSet,
		// so the set can be smaller than the builder's list, and the written order follows the
		// set's own order rather than the list's.
		final HashSet<Qualification> quals = new HashSet<>();
		for (final Qualification.Builder q : b.qualifications) {
			if (q != null) {
				quals.add((Qualification) q.create());
			}
		}
		qualifications = Collections.unmodifiableSet(quals);
	}

	public CrewMember(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
		super(p, orgs);
		category = p.readInt();
		designation = StringUtils.trim(p.readString());
		subKind = StringUtils.trim(p.readString());
		resourceType = p.readInt();
		final HashSet<Qualification> quals = new HashSet<>();
		// The count is read first, and zero or less yields no qualifications.
		for (int i = p.readInt(); i > 0; --i) {
			quals.add(Qualification.CREATOR.createFromParcel(p));
		}
		qualifications = Collections.unmodifiableSet(quals);
		// tagId is read last, after the qualifications, to match writeFields. It is never null
		// after a read.
		tagId = Location2.CREATOR.createFromParcel(p);
	}

	@Override
	public void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {
		super.writeFields(p, flags, omitOrgFields);
		p.writeInt(category);
		p.writeString(designation);
		p.writeString(subKind);
		p.writeInt(resourceType);
		p.writeInt(qualifications.size());
		for (final Qualification q : qualifications) {
			q.writeToParcel(p, flags);
		}
		// tagId must be non-null here. A member built without a tag uses the builder default
		// Location2.EMPTY, which writes two zero longs.
		tagId.writeToParcel(p, flags);
	}

	/** @hide */
	public static abstract class ParticipantBuilder<T extends CrewMember> extends EntityBuilder<T> {

		public final ArrayList<Qualification.Builder> qualifications = new ArrayList<>();

		/** 90 is the default category. */
		public int category = 90;

		public String designation = "";

		public String subKind = "";

		public int resourceType;

		/**
		 * The default is EMPTY, not null, so a builder left unset still gives writeFields a tag it
		 * can write.
		 */
		public Location2 tagId = Location2.EMPTY;

		public ParticipantBuilder(final EntityType et) {
			super(et);
		}

		public final void setResourceType(final int type) {
			resourceType = type;
		}
	}

	/**
	 * Reads members whose organizations may be written as references into an organization table.
	 */
	public static abstract class ParticipantCreator<T> implements Parcelable.Creator<T> {

		public abstract T createFromParcel(Parcel p, Map<EntityIdentity, Organization> orgs);

		/**
		 * read only forwards to the organization-map overload.
		 */
		public final T read(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
			return createFromParcel(p, orgs);
		}
	}
}
