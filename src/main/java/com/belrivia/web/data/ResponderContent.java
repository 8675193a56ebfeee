/*
 * Responder payload built empty, with an id, or from its Builder, which trims text fields and
 * copies dates. The private Builder constructor reads the builder's fields through the static
 * ...Of accessors and clones the birth date again. This keeps both the caller's Date and later
 * builder changes away from a built instance. Birth date is optional: getBirthDateAsMillis throws
 * when it is unset, so check hasBirthDate first. Phone numbers are created lazily on first read
 * when none were supplied.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import app.values.StringUtils;

public final class ResponderContent extends OrganizationEntityContent
{
    /**
     * Each build takes a snapshot of the builder's current fields, so one builder can build
     * several instances. The PhoneNumbers object, however, is passed along by reference rather
     * than copied.
     */
    public static final class Builder extends OrganizationEntityContent.Builder<ResponderContent>
    {

        public ResponderContent build()
        {
            return new ResponderContent(this);
        }

        /**
         * Wraps raw milliseconds in a new Date, so no clone is needed here.
         */
        public Builder setBirthDate(long l)
        {
            birthDate = new Date(l);
            return this;
        }

        /**
         * Clones the argument so later changes to the caller's Date do not reach the builder. Null
         * clears the birth date.
         */
        public Builder setBirthDate(Date date)
        {
            Date date1;
            if(date != null)
            {
                date1 = (Date)date.clone();
            } else
            {
                date1 = null;
            }
            birthDate = date1;
            return this;
        }

        /**
         * Overrides only to narrow the return type to this Builder, so calls keep chaining.
         */
        public Builder setIdentityCode(String s)
        {
            return (Builder)super.setIdentityCode(s);
        }

        /**
         * Email, names and rank all pass through StringUtils.trim before being stored.
         */
        public Builder setEmail(String s)
        {
            email = StringUtils.trim(s);
            return this;
        }

        public Builder setFirstName(String s)
        {
            firstName = StringUtils.trim(s);
            return this;
        }

        public Builder setLastName(String s)
        {
            lastName = StringUtils.trim(s);
            return this;
        }

        /**
         * Stored by reference without a copy. Null leaves the built instance to create an empty
         * PhoneNumbers on first read.
         */
        public Builder setPhoneNumbers(PhoneNumbers phonenumbers)
        {
            phoneNumbers = phonenumbers;
            return this;
        }

        public Builder setRank(String s)
        {
            orgRank = StringUtils.trim(s);
            return this;
        }

        /**
         * Used by the private ResponderContent constructor to read the builder's state.
         */
        public static Date birthDateOf(Builder builder)
        {
            return builder.birthDate;
        }

        public static String emailOf(Builder builder)
        {
            return builder.email;
        }

        public static String firstNameOf(Builder builder)
        {
            return builder.firstName;
        }

        public static String lastNameOf(Builder builder)
        {
            return builder.lastName;
        }

        public static PhoneNumbers phoneNumbersOf(Builder builder)
        {
            return builder.phoneNumbers;
        }

        public static String rankOf(Builder builder)
        {
            return builder.orgRank;
        }

        private Date birthDate;
        private String email;
        private String firstName;
        private String lastName;
        private String orgRank;
        private PhoneNumbers phoneNumbers;

        /**
         * Starts all text fields empty and leaves the birth date and phone numbers null.
         */
        public Builder()
        {
            super(EntityType.RESPONDER);
            email = "";
            firstName = "";
            lastName = "";
            orgRank = "";
        }
    }


    public String getAssignmentRole()
    {
        return assignmentRole;
    }

    public Date getBirthDate()
    {
        Date date;
        if(birthDate != null)
        {
            date = (Date)birthDate.clone();
        } else
        {
            date = null;
        }
        return date;
    }

    public long getBirthDateAsMillis()
    {
        if(birthDate == null)
        {
            throw new IllegalStateException("The birth date is not set.");
        } else
        {
            return birthDate.getTime();
        }
    }

    public String getEmail()
    {
        return email;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    /**
     * Creates an empty PhoneNumbers when none is set, so this never returns null; this is why the
     * field is not final.
     */
    public PhoneNumbers getPhoneNumbers()
    {
        if(phoneNumbers == null)
        {
            phoneNumbers = new PhoneNumbers();
        }
        return phoneNumbers;
    }

    public String getRank()
    {
        return orgRank;
    }

    public String getSeatPosition()
    {
        return seatPosition;
    }

    public boolean hasBirthDate()
    {
        boolean flag;
        if(birthDate != null)
        {
            flag = true;
        } else
        {
            flag = false;
        }
        return flag;
    }

    public ResponderContent()
    {
        super(EntityType.RESPONDER);
        assignmentRole = "";
        birthDate = null;
        email = "";
        firstName = "";
        lastName = "";
        orgRank = "";
        seatPosition = "";
    }

    public ResponderContent(long l)
    {
        super(EntityType.RESPONDER, l);
        assignmentRole = "";
        birthDate = null;
        email = "";
        firstName = "";
        lastName = "";
        orgRank = "";
        seatPosition = "";
    }

    /**
     * assignmentRole and seatPosition have no builder setter, so built instances always start with
     * them empty.
     */
    private ResponderContent(Builder builder)
    {
        super(builder);
        assignmentRole = "";
        birthDate = Builder.birthDateOf(builder) != null ? (Date)Builder.birthDateOf(builder).clone() : null;
        email = Builder.emailOf(builder);
        firstName = Builder.firstNameOf(builder);
        lastName = Builder.lastNameOf(builder);
        orgRank = Builder.rankOf(builder);
        phoneNumbers = Builder.phoneNumbersOf(builder);
        seatPosition = "";
    }

    private final String assignmentRole;
    private final Date birthDate;
    /**
     * Serialized under the JSON key "EMail".
     */
    @SerializedName("EMail")
    private final String email;
    private final String firstName;
    private final String lastName;
    private PhoneNumbers phoneNumbers;
    private final String seatPosition;
    private final String orgRank;
}
