/*
 * A company record that, unlike Crew, never links to a parent group or an organization table. Both
 * constructors hand null for those to MemberGroup, and build drops the arguments it is given.
 */
package app.entity;

import android.os.Parcel;

import java.util.Map;

import app.values.EntityIdentity;

/**
 * A company: a group whose members may also be whole crews.
 */
public final class BasicTag extends MemberGroup {

	public BasicTag(final CompanyBuilder b) {
		super(b, null, null);
	}

	public BasicTag(final Parcel p) {
		super(p, null);
	}

	/**
	 * Both createFromParcel overloads make the same object. The organization map passed to the
	 * first one is ignored, so a company parcel is always read as if no organization table were
	 * present.
	 */
	public static final ParticipantCreator<BasicTag> CREATOR = new ParticipantCreator<BasicTag>() {

		@Override
		public BasicTag createFromParcel(final Parcel p, final Map<EntityIdentity, Organization> orgs) {
			return new BasicTag(p);
		}

		@Override
		public BasicTag createFromParcel(final Parcel p) {
			return new BasicTag(p);
		}

		@Override
		public BasicTag[] newArray(final int c) {
			return new BasicTag[c];
		}
	};

	/** @hide */
	public static final class CompanyBuilder extends MemberGroup.Builder<BasicTag> {

		public CompanyBuilder() {
			super(new MemberList(0));
		}

		@Override
		public BasicTag create() {
			return new BasicTag(this);
		}

		/**
		 * group and orgs are ignored, so build gives the same result as create.
		 */
		@Override
		public BasicTag build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
			return new BasicTag(this);
		}
	}
}
