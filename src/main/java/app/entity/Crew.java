/*
 * A member group that passes its parent group and organization map through to MemberGroup. The
 * plain Parcelable path and create() have neither, so they pass null. Its builder starts from an
 * empty MemberList.
 */
package app.entity;

import android.os.Parcel;

import java.util.Map;

import app.values.EntityIdentity;

/** @hide */
public final class Crew extends MemberGroup {

	public Crew(final Builder b, final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
		super(b, group, orgs);
	}

	public Crew(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
		super(p, orgs);
	}

	public static final ParticipantCreator<Crew> CREATOR = new ParticipantCreator<Crew>() {

		@Override
		public Crew createFromParcel(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
			return new Crew(p, orgs);
		}

		@Override
		public Crew createFromParcel(final Parcel p) {
			// The plain Parcelable path has no organization table, so null is passed in place of
			// the map.
			return new Crew(p, null);
		}

		@Override
		public Crew[] newArray(final int c) {
			return new Crew[c];
		}
	};

	/** @hide */
	public static final class Builder extends MemberGroup.Builder<Crew> {

		public Builder() {
			super(new MemberList());
		}

		@Override
		public Crew create() {
			// create has no parent group or organization map, while build passes on the ones it
			// receives.
			return new Crew(this, null, null);
		}

		@Override
		public Crew build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
			return new Crew(this, group, orgs);
		}
	}
}
