/*
 * Builds a JSON web request that sends one Input to the service path "Responder/Verify" and
 * decodes the reply as a Response whose payload is a list of Output records. Input pairs an
 * incident UUID with verification data made of an optional tag id, an optional expiration date and
 * a non-empty list of entities. Output describes a verified node: its identity code, node id and
 * type, organization, verification items and status. Both Input and Output are Parcelable and have
 * builders that check required fields in build(). Each private Parcel constructor reads values
 * back in exactly the order its writeToParcel writes them.
 */
package com.belrivia.web.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrivia.util.EntityType;
import com.belrivia.web.WebUtilsKt;
import com.belrivia.web.client.RequestOptions;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;
import app.values.ParcelExtensionsKt;

import app.immutable.ImmutableList;

/**
 * The three type arguments bind the request body, the decoded payload and the response wrapper
 * that JsonRequest works with.
 */
public class VerifyTagRequest
	extends JsonRequest<
		VerifyTagRequest.Input,
		ImmutableList<VerifyTagRequest.Output>,
		VerifyTagRequest.Response
	>
{
	/**
	 * The endpoint path is resolved by buildInterTraxSvcUrl. Response.class is handed to
	 * JsonRequest as the type to decode the reply into.
	 */
	public VerifyTagRequest(final Input input, final RequestOptions options)
	{
		super(WebUtilsKt.buildInterTraxSvcUrl("Responder/Verify"), input, Response.class, options);
	}

	/**
	 * Delegates to the full constructor with RequestOptions.DEFAULTS.
	 */
	public VerifyTagRequest(final Input input)
	{
		this(input, RequestOptions.DEFAULTS);
	}

	public static final class Input
		implements Parcelable
	{
		@SerializedName("Identity")
		private final UUID               incidentUuid;
		/**
		 * Holds the tag id, expiration and entities. Every tag accessor below, and writeToParcel,
		 * dereference it, so it must be non-null.
		 */
		@SerializedName("Verify")
		private final VerificationData   dataToVerify;

		public ImmutableList<TagEntity> getEntities() {
			return this.dataToVerify.getEntities();
		}

		public UUID getIncidentUuid() {
			return this.incidentUuid;
		}

		public Date getTagExpirationDate() {
			return this.dataToVerify.getExpirationDate();
		}

		public long getTagExpirationDateAsMillis() {
			return this.dataToVerify.getExpirationDateAsMillis();
		}

		public UUID getTagId() {
			return this.dataToVerify.getTagId();
		}

		public boolean hasTagExpirationDate() {
			return this.dataToVerify.hasExpirationDate();
		}

		public boolean hasTagId() {
			return this.dataToVerify.hasTagId();
		}

		/**
		 * Leaves both fields null. Because the accessors and writeToParcel dereference them,
		 * calling those on an instance made only by this constructor throws NullPointerException.
		 */
		public Input() {
			this.incidentUuid = null;
			this.dataToVerify = null;
		}

		/**
		 * Entities and the incident UUID are required, while the tag id and expiration may stay
		 * null. Because the builder starts with an empty entity list, a build() without
		 * setEntities always fails here.
		 */
		private Input(final Builder builder)
		{
			if (builder == null) throw new NullPointerException("build is null.");

			if (builder.entities.isEmpty()) {
				throw new IllegalArgumentException("The entities to verify have not been set.");
			}

			if (builder.incidentUuid == null) {
				throw new IllegalArgumentException("The incident UUID has not been set.");
			}

			this.dataToVerify
				= new VerificationData(builder.tagId, builder.tagExpirationDate, builder.entities);

			this.incidentUuid = builder.incidentUuid;
		}

		/**
		 * The parcel layout is the incident UUID as two longs, the expiration in epoch millis, the
		 * tag id as two longs, and then the entity list.
		 */
		private Input(final Parcel src)
		{
			this.incidentUuid = new UUID(src.readLong(), src.readLong());

			// The expiration is read before the tag id, mirroring the write order. Swapping these
			// reads would misassign all three longs.
			final long tagExpiration = src.readLong();
			final long tagIdMsb = src.readLong();
			final long tagIdLsb = src.readLong();

			// Zero values are sentinels for "absent". A 0/0 pair becomes a null tag id, and 0
			// millis becomes a null date.
			this.dataToVerify = new VerificationData(
				((tagIdMsb != 0) || (tagIdLsb != 0))
					? new UUID(tagIdMsb, tagIdLsb)
					: null,
				(tagExpiration != 0)
					? new Date(tagExpiration)
					: null,
				ParcelExtensionsKt.readList(src, TagEntity.CREATOR)
			);
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			dest.writeLong(this.incidentUuid.getMostSignificantBits());
			dest.writeLong(this.incidentUuid.getLeastSignificantBits());
			// Writes 0 when there is no date. A date exactly at epoch millisecond 0 therefore
			// reads back as no date.
			if (this.dataToVerify.hasExpirationDate()) {
				dest.writeLong(this.dataToVerify.getExpirationDateAsMillis());
			} else {
				dest.writeLong(0);
			}
			// Writes a 0/0 pair when there is no tag id. This matches the nil-UUID normalisation
			// in Builder.setTagId.
			if (this.dataToVerify.hasTagId()) {
				final UUID tagId = this.dataToVerify.getTagId();
				dest.writeLong(tagId.getMostSignificantBits());
				dest.writeLong(tagId.getLeastSignificantBits());
			} else {
				dest.writeLong(0);
				dest.writeLong(0);
			}

			ParcelExtensionsKt.writeItems(dest, this.dataToVerify.getEntities());
		}

		public static final Parcelable.Creator<Input> CREATOR
			= new Parcelable.Creator<Input>()
			{
				@Override
				public Input createFromParcel(final Parcel source)
				{
					return new Input(source);
				}

				@Override
				public Input[] newArray(final int size)
				{
					return new Input[size];
				}
			};

		public static final class Builder
		{
			/**
			 * Starts empty so the Input constructor can detect that setEntities was never called.
			 */
			private ImmutableList<TagEntity>   entities = (ImmutableList<TagEntity>) ImmutableList.EMPTY;
			private UUID                       incidentUuid;
			private Date                       tagExpirationDate;
			private UUID                       tagId;

			public Input build()
			{
				return new Input(this);
			}

			/**
			 * Rejects null and empty collections immediately rather than waiting for build().
			 */
			public Builder setEntities(final Collection<TagEntity> entities)
			{
				if (entities == null) throw new NullPointerException("entities is null.");
				if (entities.isEmpty()) throw new IllegalArgumentException("entities is empty.");

				this.entities = ImmutableList.copyOf(entities);
				return this;
			}

			public Builder setIncidentUuid(final UUID incidentUuid)
			{
				if (incidentUuid == null) throw new NullPointerException("incidentUuid is null.");

				this.incidentUuid = incidentUuid;
				return this;
			}

			/**
			 * Stores a clone, so later changes to the caller's Date do not alter the builder.
			 */
			public Builder setTagExpirationDate(final Date expirationDate)
			{
				this.tagExpirationDate = (expirationDate != null)
					? (Date)expirationDate.clone()
					: null;
				return this;
			}

			/**
			 * Non-positive millis mean no date. For example, 0 or -5 gives null, while 1700 gives
			 * new Date(1700).
			 */
			public Builder setTagExpirationDate(final long expirationDate)
			{
				this.tagExpirationDate = (expirationDate > 0)
					? new Date(expirationDate)
					: null;
				return this;
			}

			/**
			 * A nil UUID (both halves 0) is stored as null, so it is treated the same as no tag
			 * id. This keeps it consistent with the 0/0 parcel sentinel.
			 */
			public Builder setTagId(final UUID tagId)
			{
				this.tagId = (tagId != null) && ((tagId.getMostSignificantBits() != 0) || (tagId.getLeastSignificantBits() != 0))
					? tagId
					: null;
				return this;
			}
		}
	}

	public static final class Output
		implements Parcelable
	{
		@SerializedName("Identity")
		private final NormalizedString                identityCode;
		@SerializedName("NodeSourcePK")
		private final long                            nodeId;
		private final NodeType                        nodeType;
		private final OrganizationContent             organization;
		@SerializedName("VerificationPK")
		private final long                            verificationId;
		private final ImmutableList<VerificationItem> verificationItems;
		private final String                          verificationState;
		/**
		 * Being transient, Gson neither reads nor writes it. It holds -1 until
		 * getVerificationStatus resolves it from verificationState.
		 */
		private transient int                         verificationStatus;

		/**
		 * Sets defaults and a status of -1. A status name filled in later can then be resolved
		 * lazily by getVerificationStatus.
		 */
		public Output()
		{
			this.identityCode
				= NormalizedString.EMPTY;
			this.nodeId
				= 0;
			this.nodeType
				= NodeType.UNKNOWN;
			this.organization
				= null;
			this.verificationId
				= 0;
			this.verificationItems
				= (ImmutableList<VerificationItem>) ImmutableList.EMPTY;
			this.verificationState
				= "";
			this.verificationStatus
				= -1;
		}

		/**
		 * The node type, organization and a non-zero status are required. verificationId is always
		 * 0 here, so hasVerificationId is false and getVerificationId throws for builder-made
		 * outputs.
		 */
		private Output(final Builder build)
		{
			if ("".equalsIgnoreCase(build.nodeType.getValue())) {
				throw new IllegalArgumentException("The node type has not been set.");
			}

			if (build.organization == null) {
				throw new IllegalArgumentException("The organization has not been set.");
			}

			if (build.verificationStatus == 0) {
				throw new IllegalArgumentException("The verification status has not been set.");
			}

			this.identityCode
				= build.identityCode;
			this.nodeId
				= build.nodeId;
			this.nodeType
				= build.nodeType;
			this.organization
				= build.organization;
			this.verificationId
				= 0L;
			this.verificationItems
				= build.verificationItems.build();
			// Stores the numeric status and derives its name in one step, so both fields agree
			// from the start.
			this.verificationState
				= PackageEnums.getVerificationStatusName(this.verificationStatus = build.verificationStatus);

		}

		/**
		 * Reads in the same order writeToParcel writes. The organization may be null, and the
		 * status is read as an int and mapped back to its name.
		 */
		private Output(final Parcel src)
		{
			this.identityCode
				= NormalizedString.CREATOR.createFromParcel(src);
			this.nodeId
				= src.readLong();
			this.nodeType
				= NodeType.CREATOR.createFromParcel(src);
			this.organization
				= ParcelExtensionsKt.readNullableParcelable(src, OrganizationContent.CREATOR);
			this.verificationId
				= src.readLong();
			this.verificationItems
				= ParcelExtensionsKt.readList(src, VerificationItem.CREATOR);
			this.verificationState
				= PackageEnums.getVerificationStatusName(
					this.verificationStatus
						= src.readInt()
				);
		}

		public EntityType getEntityType() {
			return this.nodeType.getEntityType();
		}

		/**
		 * Throws when nodeId is 0, so call hasId first when the id may be missing.
		 */
		public long getId()
		{
			if (this.nodeId == 0) {
				throw new IllegalStateException("The ID has not been set.");
			}

			return this.nodeId;
		}

		public String getIdentityCode()
		{
			return this.identityCode.getValue();
		}

		/**
		 * Throws when no organization is present. hasOrganization is the check to use beforehand.
		 */
		public OrganizationContent getOrganization()
		{
			if (this.organization == null) {
				throw new NullPointerException("The organization is not set.");
			}

			return this.organization;
		}

		public long getVerificationId()
		{
			if (this.verificationId == 0L) {
				throw new IllegalStateException("The verification ID was not provided.");
			}

			return this.verificationId;
		}

		public ImmutableList<VerificationItem> getVerificationItems() {
			return this.verificationItems;
		}

		public int getVerificationStatus()
		{
			// -1 marks a status that has not yet been resolved from its name.
			if (this.verificationStatus == -1) {
				this.verificationStatus = PackageEnums.getVerificationStatus(this.verificationState);
			}

			return this.verificationStatus;
		}

		public boolean hasId()
		{
			return this.nodeId != 0;
		}

		public boolean hasOrganization()
		{
			return this.organization != null;
		}

		public boolean hasVerificationId()
		{
			return this.verificationId != 0;
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags)
		{
			this.identityCode.writeToParcel(dest, flags);
			dest.writeLong(this.nodeId);
			this.nodeType.writeToParcel(dest, flags);
			ParcelExtensionsKt.writeNullableParcelable(dest, this.organization);
			dest.writeLong(this.verificationId);
			ParcelExtensionsKt.writeItems(dest, this.verificationItems);
			// Writes the resolved status rather than the raw field, so an unresolved -1 is first
			// looked up from verificationState.
			dest.writeInt(this.getVerificationStatus());
		}

		public static final Parcelable.Creator<Output> CREATOR
			= new Parcelable.Creator<Output>()
			{
				@Override
				public Output createFromParcel(final Parcel source)
				{
					return new Output(source);
				}

				@Override
				public Output[] newArray(final int size)
				{
					return new Output[size];
				}
			};

		/**
		 * Built only through forResponder. The node type is fixed at construction, and items
		 * accumulate in a list builder until build().
		 */
		public static final class Builder
		{
			private NormalizedString        identityCode = NormalizedString.EMPTY;
			private long                    nodeId;
			private final NodeType          nodeType;
			private OrganizationContent     organization;
			private final ImmutableList.ListBuilder<VerificationItem> verificationItems;
			private int                     verificationStatus;

			public static Builder forResponder()
			{
				return new Builder("Responder");
			}

			private Builder(final String nodeType)
			{
				// Rejects an empty node type here as well, so the non-empty check in Output's
				// constructor always passes for builder input.
				if ("".equalsIgnoreCase(nodeType)) throw new IllegalArgumentException("Invalid node type.");

				this.nodeId = 0;
				this.nodeType
					= new NodeType(nodeType);
				this.verificationItems
					= new ImmutableList.ListBuilder<>(4);
			}

			public Builder addVerificationItem(final VerificationItem verificationItem)
			{
				if (verificationItem == null) throw new NullPointerException("item is null.");

				this.verificationItems.add(verificationItem);
				return this;
			}

			public Output build()
			{
				return new Output(this);
			}

			public Builder setId(final long id)
			{
				this.nodeId = id;
				return this;
			}

			public Builder setIdentityCode(final CharSequence identity)
			{
				// Normalises the input first. An input that normalises to the shared EMPTY
				// instance, checked by reference, is rejected.
				final NormalizedString idString = NormalizedString.Factory.fromString(identity);
				if (idString == NormalizedString.EMPTY) {
					throw new IllegalArgumentException("Invalid identity code.");
				}

				this.identityCode = idString;
				return this;
			}

			public Builder setOrganization(final OrganizationContent organization)
			{
				if (organization == null) throw new NullPointerException("organization is null.");

				this.organization = organization;
				return this;
			}

			public Builder setVerificationStatus(final int verificationStatus)
			{
				// 0 is the builder's "not set" value, so it cannot be accepted as a real status.
				if (verificationStatus == 0) {
					throw new IllegalArgumentException("verificationStatus is invalid.");
				}

				this.verificationStatus = verificationStatus;
				return this;
			}
		}
	}

	/**
	 * The payload defaults to the shared empty list before decoding fills it.
	 */
	public static final class Response
		extends JsonResponse<ImmutableList<Output>>
	{
		public Response()
		{
			super((ImmutableList<Output>) ImmutableList.EMPTY);
		}
	}
}
