package com.belrivia.web.data;

import triage.TriageLevels;

import com.google.android.gms.internal.mlkit_common.CodeTables;
import com.belrivia.util.EntityType;

import java.util.Date;

import app.values.OptionalInt;
import app.values.StringUtils;

/**
 * A patient record.
 */
public final class PatientContent extends ResourceContent {

    /**
     * The builder that constructs immutable {@link PatientContent patient content} objects.
     */
    @SuppressWarnings("unused")
    public static final class Builder extends ResourceContent.Builder<PatientContent> {

        private int age;
        private Date birthDate;
        private String firstName;
        private int gender;
        private String lastName;
        private int triage;

        /**
         * The default patient content builder constructor.
         */
        public Builder() {

            super(EntityType.PATIENT);

            // The value -1 means "not set" for both age and triage.
            this.age = -1;
            this.birthDate = null;
            this.firstName = "";
            this.gender = 0;
            this.lastName = "";
            this.triage = -1;
        }

        @Override
        public PatientContent build() {
            return new PatientContent(Builder.this);
        }

        /**
         * Sets the number of years represented by the age of the patient.
         *
         * @param years
         * Any value less than 0 assigns an age of "not set".
         */
        public Builder setAge(int years) {

            // Every negative value becomes -1. For example, -5 gives -1 and 0 stays 0.
            this.age = years < -1 ? -1 : years;
            return this;
        }

        /**
         * Sets the birth date.
         *
         * @param millisSinceEpoch
         * The number of milliseconds since January 1, 1970 00:00:00.000, UTC.
         */
        public Builder setBirthDate(long millisSinceEpoch) {

            // Any long is accepted; a negative value is a date before the epoch.
            this.birthDate = new Date(millisSinceEpoch);
            return this;
        }

        /**
         * Sets the patient's first name.
         *
         * @param firstName
         * The first name string.
         * @return This object.
         */
        public Builder setFirstName(String firstName) {

            this.firstName = StringUtils.trim(firstName);
            return this;
        }

        /**
         * Sets the gender of the patient.
         *
         * @param gender A gender code.
         */
        public Builder setGender(int gender) {

            CodeTables.checkGender(gender);
            this.gender = gender;
            return this;
        }

        /**
         * Sets the patient's last name.
         *
         * @param lastName
         * The last name string.
         */
        public Builder setLastName(String lastName) {

            this.lastName = StringUtils.trim(lastName);
            return this;
        }

        /**
         * Sets the triage level label.
         *
         * @param triage A triage code.
         */
        public Builder setTriageLevel(int triage) {

            // Validation runs before assignment, so if it throws, the previous triage value stays.
            TriageLevels.validate(triage);
            this.triage = triage;
            return this;
        }

        @Override
        public Builder setIdentityCode(String identityCode) {
            // Overridden only to narrow the return type, so chained calls keep the patient builder
            // type.
            return (Builder) super.setIdentityCode(identityCode);
        }
    }

    private final OptionalInt age;
    private final Date birthDate;
    private final String firstName;
    /**
     * Gender is held as a string. The transient genderCode below caches its int form, with -1
     * meaning not yet derived.
     */
    private final String gender;
    private transient int genderCode;
    private final String lastName;
    private final Date lastTriageActivityDate;
    /**
     * Boxed so that "no triage" is null rather than a code.
     */
    private final Integer triage;

    /**
     * The default constructor.
     */
    public PatientContent() {

        super(EntityType.PATIENT);

        this.age = OptionalInt.EMPTY;
        this.birthDate = null;
        this.firstName = "";
        this.gender = "";
        this.genderCode = -1;
        this.lastName = "";
        this.lastTriageActivityDate = null;
        this.triage = null;
    }

    /**
     * Creates a new object that can be used for a patient ID lookup.
     *
     * @param id The patient ID.
     */
    public PatientContent(long id) {

        super(EntityType.PATIENT, id);

        this.age = OptionalInt.EMPTY;
        this.birthDate = null;
        this.firstName = "";
        this.gender = "";
        this.genderCode = -1;
        this.lastName = "";
        this.lastTriageActivityDate = null;
        this.triage = null;
    }

    private PatientContent(Builder builder) {
        super(builder);

        // A negative builder age becomes an empty OptionalInt.
        this.age = builder.age < 0 ? OptionalInt.EMPTY : new OptionalInt(builder.age);
        this.birthDate = builder.birthDate;
        this.firstName = builder.firstName;

        this.genderCode = builder.gender;
        // Gender 0 is stored as an empty string and other codes as decimals, so 2 becomes "2".
        // genderCode is set directly, so getGender does not derive it again.
        this.gender = this.genderCode != 0 ? Integer.toString(this.genderCode) : "";

        this.lastName = builder.lastName;
        // A builder value of -1 becomes null, and getTriageLevel then returns 0.
        this.triage = builder.triage != -1 ? Integer.valueOf(builder.triage) : null;
        // The builder cannot set this date, so getTriageTime returns 0 for built objects.
        this.lastTriageActivityDate = null;
    }

    /**
     * Gets the age of the patient in years.
     *
     * @return A value greater than or equal to 0 or -1
     * for "not set".
     */
    public int getAge() {

        if (!this.age.present) {
            return -1;
        }

        final int years = this.age.value;
        // Also maps a present negative value to -1.
        return years >= 0 ? years : -1;
    }

    /**
     * Gets the birth date of the person.
     *
     * @return The date.
     *
     * @see Date#Date(long)
     */
    public Date getBirthDate() {
        // Returns a clone so callers cannot change the stored date.
        return this.birthDate != null ? (Date) this.birthDate.clone() : null;
    }

    /**
     * Gets the number of milliseconds since January 1, 1970 00:00:00.000, UTC.
     *
     * @return The birth date in milliseconds.
     * @throws IllegalStateException
     * When the birth date is not set.
     */
    public long getBirthDateAsMillis() {

        // Throws instead of returning 0, because 0 is a valid time (the epoch). Callers can check
        // hasBirthDate first.
        if (this.birthDate != null) {

            return this.birthDate.getTime();
        } else {
            throw new IllegalStateException("The birth date is not set.");
        }
    }

    /**
     * Gets the first name of the patient.
     *
     * @return A string with the first name or an empty string.
     */
    public String getFirstName() {
        return this.firstName;
    }

    /**
     * Gets the gender of the patient.
     *
     * @return A gender code.
     */
    public int getGender() {

        // Only -1 triggers derivation from the string. A code of 0 taken from the builder is kept
        // as it is.
        if (this.genderCode == -1) {

            this.genderCode = CodeTables.genderCode(this.gender);
        }

        return this.genderCode;
    }

    /**
     * Gets the last name of the patient.
     *
     * @return A string with the last name or an empty string.
     */
    public String getLastName() {
        return this.lastName;
    }

    /**
     * Gets the code for the last triage level calculation.
     *
     * @return A triage code, or 0 when none is set.
     */
    public int getTriageLevel() {

        if (this.triage != null) {
            final int triage = this.triage;
            // The stored value is validated on every read, including values that never went
            // through setTriageLevel.
            TriageLevels.validate(triage);
            return triage;
        }

        return 0;
    }

    /**
     * Gets the UTC time when the triage level was calculated.
     *
     * @return The number of milliseconds since January 1, 1970 00:00:00.000, UTC or
     * {@code 0} when there is no time available.
     */
    public long getTriageTime() {
        // Returns 0 when no date is present.
        return this.lastTriageActivityDate != null ? this.lastTriageActivityDate.getTime() : 0;
    }

    /**
     * Determines whether the patient's birth date is set.
     *
     * @return {@code true} when the patient's birth date is set.
     */
    public boolean hasBirthDate() {
        return this.birthDate != null;
    }
}
