/*
 * Extends CrewMember with a responder's names, rank, role, seat position, supervisor flag, birth
 * date, own location and a map of alternate identifiers. The builder constructor and the Parcel
 * constructor both hand the shared fields to CrewMember first and then fill the responder fields.
 * writeFields appends those fields after the superclass output in the order the Parcel constructor
 * reads them. ResponderBuilder offers create(), which supplies no group or organization table, and
 * build(), which passes both through.
 */
package app.entity;

import android.os.Parcel;

import com.belrivia.util.AlternateIDType;
import com.belrivia.util.EntityType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.values.EntityIdentity;
import app.values.ParcelExtensionsKt;
import app.values.StringUtils;

/** @hide */
public final class Responder extends CrewMember {

	public final String lastName;

	public final boolean hasBirthDate;

	public final boolean isSupervisor;

	public final String firstName;

	public final String rank;

	public final String role;

	public final String seatPosition;

	public final Map<AlternateIDType, String> alternateIds;

	public final Location2 responderLocation;

	public final long birthDate;

	public Responder(final ResponderBuilder rb, final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {

		super(rb, group, orgs);
		responderLocation = rb.responderLocation;
		birthDate = rb.birthDate;
		lastName = rb.lastName;

		hasBirthDate = rb.hasBirthDate;
		isSupervisor = rb.isSupervisor;

		firstName = rb.firstName;
		rank = rb.rank;
		role = rb.role;
		seatPosition = rb.seatPosition;

		// --- alternateIds ---:
		EnumMap<AlternateIDType, String> tempAltIds = rb.alternateIds;
		// An empty builder map yields the shared empty map; otherwise only entries with non-blank
		// values are copied, so a builder holding one filled and one blank id gives a one-entry
		// map.
		if (tempAltIds.isEmpty()) {

			alternateIds = Collections.emptyMap();
		} // if
		else {
			//----------------------------------------------:
			EnumMap<AlternateIDType, String> tempAltIds2 = new EnumMap<>(AlternateIDType.class);
			//----------------------------------------------:
			for (Map.Entry<AlternateIDType, String> entry : tempAltIds.entrySet()) {

				// Builder values are kept untrimmed here, while the Parcel constructor trims each
				// id on read.
				String mungedId = entry.getValue();
				if (!StringUtils.isBlank(mungedId)) {

					tempAltIds2.put(entry.getKey(), mungedId);
				} // if
			} // loop
			// The new EnumMap leaves later builder edits out, and the unmodifiable wrapper stops
			// callers from changing alternateIds.
			alternateIds = Collections.unmodifiableMap(tempAltIds2);
		} // else
	}

	@Override
	public final void writeFields(final Parcel p, final int flags, final boolean omitOrgFields) {

		super.writeFields(p, flags, omitOrgFields);
		//------------ specific to this class ------------:
		Map<AlternateIDType, String> altIds = alternateIds;
		// The count precedes the pairs so the reader knows how many follow; each type is written
		// as its numeric code, then its id string.
		p.writeInt(altIds.size());
		for (Map.Entry<AlternateIDType, String> entry : altIds.entrySet()) {

			p.writeInt(entry.getKey().code);
			p.writeString(entry.getValue());
		}//loop
		//----------------------------------------------:
		responderLocation.writeToParcel(p, flags);
		p.writeLong(birthDate);
		p.writeString(lastName);
		ParcelExtensionsKt.writeBoolean(p, hasBirthDate);
		ParcelExtensionsKt.writeBoolean(p, isSupervisor);
		p.writeString(firstName);
		p.writeString(rank);
		p.writeString(role);
		p.writeString(seatPosition);
	}

	public Responder(final Parcel p, final Map<EntityIdentity, Organization> orgs) {

		super(p, orgs);
		//----------------------------------------------:
		int i = p.readInt();
		if (i == 0) {
			alternateIds = Collections.emptyMap();
		}
		else {
			EnumMap<AlternateIDType, String> tempAltIds = new EnumMap<>(AlternateIDType.class);
			for (int j = 0; j < i; ++j) {

				AlternateIDType type = AlternateIDType.fromCode(p.readInt());
				String id = StringUtils.trim(p.readString());
				// Blank ids are dropped after trimming, so the map can end up empty yet still be
				// wrapped rather than replaced by the shared empty map.
				if (!StringUtils.isBlank(id)) {
					tempAltIds.put(type, id);
				} // if
			} // loop
			alternateIds = Collections.unmodifiableMap(tempAltIds);
		} // else
		//----------------------------------------------:
		responderLocation = Location2.CREATOR.createFromParcel(p);
		birthDate = p.readLong();
		lastName = StringUtils.trim(p.readString());
		hasBirthDate = ParcelExtensionsKt.readBoolean(p);
		isSupervisor = ParcelExtensionsKt.readBoolean(p);
		firstName = StringUtils.trim(p.readString());
		rank = StringUtils.trim(p.readString());
		role = StringUtils.trim(p.readString());
		seatPosition = StringUtils.trim(p.readString());
	}

	public static final ParticipantCreator<Responder> CREATOR = new ParticipantCreator<Responder>() {

		@Override
		public Responder createFromParcel(final Parcel p, Map<EntityIdentity, Organization> orgs) {
			return new Responder(p, orgs);
		}

		@Override
		public Responder createFromParcel(final Parcel p) {
			// The one-argument form supplies no organization table.
			return new Responder(p, null);
		}

		@Override
		public Responder[] newArray(final int c) {
			return new Responder[c];
		}
	};

	/** @hide */
	public static final class ResponderBuilder extends ParticipantBuilder<Responder> {

		public final EnumMap<AlternateIDType, String> alternateIds = new EnumMap<>(AlternateIDType.class);

		public Location2 responderLocation = Location2.EMPTY;

		public long birthDate;

		public String lastName = "";

		public boolean hasBirthDate;

		public boolean isSupervisor;

		public String firstName = "";

		public String rank = "";

		public String role = "";

		public String seatPosition = "";

		public ResponderBuilder() {
			super(EntityType.RESPONDER);
		}

		@Override
		public final Responder create() {

			// create() builds with no group and no organization table; build() is the variant that
			// passes both.
			return new Responder(this, null, null);
		}

		@Override
		public final Responder build(final MemberGroup group, final Map<EntityIdentity, Organization> orgs) {

			return new Responder(this, group, orgs);
		}
	}
}
