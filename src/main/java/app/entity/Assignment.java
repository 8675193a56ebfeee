package app.entity;

import android.os.Parcel;

import com.belrivia.util.EntityType;

import java.util.Map;

import app.values.EntityIdentity;
import app.values.StringUtils;

/**
 * An assignment carries no organization; its name is its identity code.
 */
public final class Assignment extends IdentifiedEntity {

	public final String name;

	public final String displayName;

	public Assignment(final Builder b) {
		super(b, null, null, true);
		name = b.name;
		displayName = b.displayName;
	}

	public Assignment(final Parcel p) {
		super(p, null);
		name = StringUtils.trim(p.readString());
		displayName = StringUtils.trim(p.readString());
	}

	@Override
	public void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {
		super.writeFields(p, flags, omitOrgFields);
		p.writeString(name);
		p.writeString(displayName);
	}

	public static final Creator<Assignment> CREATOR = new Creator<Assignment>() {
		@Override
		public Assignment createFromParcel(final Parcel p) {
			return new Assignment(p);
		}

		@Override
		public Assignment[] newArray(final int c) {
			return new Assignment[c];
		}
	};

	/** @hide */
	public static final class Builder extends EntityBuilder<Assignment> {

		public String name = "";

		public String displayName = "";

		public Builder() {
			super(EntityType.ASSIGNMENT);
		}

		/**
		 * The name is kept in its normalized (upper-case) form and also serves as the identity
		 * code; displayName keeps the text as written.
		 */
		public void setName(final String s) {
			name = StringUtils.trimUpper(s);
			setIdentityCode(s);
		}

		@Override
		public Assignment create() {
			return new Assignment(this);
		}

		@Override
		public Assignment build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {
			return new Assignment(this);
		}
	}
}
