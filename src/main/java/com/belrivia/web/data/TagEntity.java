/*
 * Tag entity that names a person by first name, last name, rank and identity code within an
 * organization, with a set of qualifications. It is built through Builder or carried across
 * Android Parcels. The Builder trims names and rank, rejects an empty identity code and a null
 * organization, and collects qualifications in a set builder whose HashSet the private constructor
 * takes over. writeToParcel writes first name, identity code, last name, rank, organization, a
 * qualification count, then each code with its expiry millis. The Parcel constructor reads back in
 * exactly this order.
 */
package com.belrivia.web.data;

import android.os.Parcel;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.google.gson.annotations.SerializedName;

import app.values.NormalizedString;
import app.values.StringUtils;

import app.immutable.ImmutableSet;

public final class TagEntity
    implements android.os.Parcelable
{

    public static final class Builder
    {

        /**
         * The TagEntityQualification constructor throws when the code normalizes to empty.
         * Qualifications compare equal by code alone, whatever their dates.
         */
        public Builder addQualification(CharSequence charsequence, Date date)
        {
            qualifications.add(new TagEntityQualification(charsequence, date));
            return this;
        }

        public TagEntity build()
        {
            return new TagEntity(this);
        }

        public Builder setFirstName(CharSequence charsequence)
        {
            firstName = StringUtils.trim(charsequence);
            return this;
        }

        /**
         * The check compares against NormalizedString.EMPTY by identity. It relies on the factory
         * returning that shared instance for input that normalizes to nothing.
         */
        public Builder setIdentityCode(CharSequence charsequence)
        {
            NormalizedString code = NormalizedString.Factory.fromString(charsequence);
            if(code == NormalizedString.EMPTY)
            {
                throw new IllegalArgumentException("Invalid identity code.");
            }
            identityCode = code;
            return this;
        }

        public Builder setLastName(CharSequence charsequence)
        {
            lastName = StringUtils.trim(charsequence);
            return this;
        }

        /**
         * A null organization is rejected here, when the setter is called, in addition to the
         * check in the constructor.
         */
        public Builder setOrganization(OrganizationContent organizationcontent)
        {
            if(organizationcontent == null)
            {
                throw new NullPointerException("The organization is null.");
            }
            organization = organizationcontent;
            return this;
        }

        public Builder setRank(CharSequence charsequence)
        {
            rank = StringUtils.trim(charsequence);
            return this;
        }

        private OrganizationContent organization;
        private String firstName = "";
        private NormalizedString identityCode = NormalizedString.EMPTY;
        private String lastName = "";
        /**
         * Collects qualifications until build takes its HashSet and clears the builder's
         * reference.
         */
        private final ImmutableSet.SetBuilder<TagEntityQualification> qualifications = new ImmutableSet.SetBuilder<>();
        private String rank = "";
    }


    /**
     * This instance has no organization. Because writeToParcel dereferences the organization,
     * parcelling requires a non-null one.
     */
    public TagEntity()
    {
        firstName = "";
        identityCode = NormalizedString.EMPTY;
        lastName = "";
        organization = null;
        qualifications = (ImmutableSet<TagEntityQualification>) ImmutableSet.EMPTY;
        rank = "";
    }

    /**
     * Both required fields are checked here, at build time. A missing identity code or a missing
     * organization throws IllegalArgumentException, and no fields are assigned.
     */
    private TagEntity(Builder builder)
    {
        super();
        if(builder == null)
        {
            throw new NullPointerException("builder is null.");
        }
        if(builder.identityCode == NormalizedString.EMPTY)
        {
            throw new IllegalArgumentException("The identity code is not set.");
        }
        if(builder.organization == null)
        {
            throw new IllegalArgumentException("The organization is not set.");
        } else
        {
            firstName = builder.firstName;
            identityCode = builder.identityCode;
            lastName = builder.lastName;
            organization = builder.organization;
            // The builder's set is handed over and the builder lets go of it.
            ImmutableSet.SetBuilder<TagEntityQualification> setbuilder = builder.qualifications;
            qualifications = new ImmutableSet<>(setbuilder.hashSet);
            setbuilder.hashSet = null;
            rank = builder.rank;
            return;
        }
    }


    public String getFirstName()
    {
        return firstName;
    }

    /**
     * requireNonEmpty sees a non-empty code on any instance that came from the Builder, since
     * build rejects an empty one.
     */
    public String getIdentityCode()
    {
        return identityCode.requireNonEmpty();
    }

    public String getLastName()
    {
        return lastName;
    }

    public OrganizationContent getOrganization()
    {
        return organization;
    }

    public ImmutableSet<TagEntityQualification> getQualifications()
    {
        return qualifications;
    }

    public String getRank()
    {
        return rank;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(firstName);
        identityCode.writeToParcel(parcel, i);
        parcel.writeString(lastName);
        parcel.writeString(rank);
        organization.writeToParcel(parcel, i);
        // The count tells the reader how many code and millis pairs follow. For 2 qualifications
        // it writes 2, then code, millis, code, millis.
        parcel.writeInt(qualifications.size());
        for(Iterator<TagEntityQualification> iterator = qualifications.iterator(); iterator.hasNext();)
        {
            TagEntityQualification qualification = iterator.next();
            parcel.writeString(qualification.getCode());
            // A missing expiration date is written as 0.
            parcel.writeLong(qualification.hasExpirationDate() ? qualification.getExpirationDateAsMillis() : 0L);
        }

    }


    private TagEntity(Parcel parcel)
    {
        super();
        firstName = parcel.readString();
        identityCode = (NormalizedString)NormalizedString.CREATOR.createFromParcel(parcel);
        lastName = parcel.readString();
        rank = parcel.readString();
        organization = (OrganizationContent)OrganizationContent.CREATOR.createFromParcel(parcel);
        int i = parcel.readInt();
        // A count of 0 reuses the shared empty set instead of allocating a HashSet.
        if(i == 0)
        {
            qualifications = (ImmutableSet<TagEntityQualification>) ImmutableSet.EMPTY;
            return;
        }
        Set<TagEntityQualification> set = new HashSet<>(i);
        for(int j = 0; j < i; j++)
        {
            // The long constructor turns 0 back into no expiry date, undoing the 0 that
            // writeToParcel writes for a missing date. A code that normalizes to empty throws
            // here.
            set.add(new TagEntityQualification(parcel.readString(), parcel.readLong()));
        }
        qualifications = new ImmutableSet<>(set);
    }

    public static final android.os.Parcelable.Creator<TagEntity> CREATOR = new android.os.Parcelable.Creator<TagEntity>() {

        public TagEntity createFromParcel(Parcel parcel)
        {
            return new TagEntity(parcel);
        }

        public TagEntity[] newArray(int i)
        {
            return new TagEntity[i];
        }

    }
;
    private final String firstName;

    /**
     * Serialized under the JSON key "Identity".
     */
    @SerializedName("Identity")
    private final NormalizedString identityCode;
    private final String lastName;
    private final OrganizationContent organization;
    private final ImmutableSet<TagEntityQualification> qualifications;
    private final String rank;

}
