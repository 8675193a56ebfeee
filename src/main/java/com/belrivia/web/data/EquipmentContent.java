/*
 * Holds an equipment entity's description, make, model, in-service date and manufacture date on
 * top of the organization entity fields. Instances come either from the no-arg or ID constructors,
 * with empty strings and no dates, or from Builder. Builder collects raw values that the private
 * constructor copies and trims. Dates are cloned on the way in and out, so callers cannot change
 * stored state through a shared Date.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import java.util.Date;

import org.joda.time.LocalDate;

import app.values.StringUtils;

/**
 * The content of equipment.
 */
public final class EquipmentContent extends OrganizationEntityContent {

    private String description;
    private String make;
    private String model;
    private Date dateInService;
    /**
     * Built as a YearDate from the builder's LocalDate; getDateOfManufacture returns its
     * getDate(), or null when unset.
     */
    private YearDate dateOfManufacture;

    public EquipmentContent() {
        super(EntityType.EQUIPMENT);
        this.description = "";
        this.make = "";
        this.model = "";
    }

    public EquipmentContent(final long id) {
        super(EntityType.EQUIPMENT, id);
        this.description = "";
        this.make = "";
        this.model = "";
    }

    private EquipmentContent(final Builder builder) {
        super(builder);
        // Cloned so the builder, and whoever passed the Date to it, keeps no reference into this
        // instance.
        this.dateInService = builder.dateInService != null ? (Date) builder.dateInService.clone() : null;
        if (builder.dateOfManufacture != null) {
            this.dateOfManufacture = new YearDate(builder.dateOfManufacture);
        }
        // Builder strings are null when unset. Each one passes through StringUtils.trim
        // before it is stored.
        this.description = StringUtils.trim(builder.description);
        this.make = StringUtils.trim(builder.make);
        this.model = StringUtils.trim(builder.model);
    }

    public Date getDateInService() {
        // Returns a copy, or null when unset; getDateInServiceAsMillis throws instead.
        return dateInService != null ? (Date) dateInService.clone() : null;
    }

    /**
     * Throws IllegalStateException when no date is set, so check hasDateInService first.
     */
    public long getDateInServiceAsMillis() {
        if (dateInService == null) {
            throw new IllegalStateException("dateInService is not set.");
        }
        return dateInService.getTime();
    }

    public LocalDate getDateOfManufacture() {
        return dateOfManufacture != null ? dateOfManufacture.getDate() : null;
    }

    public String getDescription() {
        return description;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public boolean hasDateInService() {
        return dateInService != null;
    }

    public static final class Builder extends OrganizationEntityContent.Builder<EquipmentContent> {

        private String description;
        private String make;
        private String model;
        private Date dateInService;
        private LocalDate dateOfManufacture;

        public Builder() {
            super(EntityType.EQUIPMENT);
        }

        /**
         * These static readers return the builder's raw values, before the trimming and copying
         * done when the content is built.
         */
        public static Date getDateInServiceOf(final Builder builder) {
            return builder.dateInService;
        }

        public static LocalDate getDateOfManufactureOf(final Builder builder) {
            return builder.dateOfManufacture;
        }

        public static String getDescriptionOf(final Builder builder) {
            return builder.description;
        }

        public static String getMakeOf(final Builder builder) {
            return builder.make;
        }

        public static String getModelOf(final Builder builder) {
            return builder.model;
        }

        @Override
        public EquipmentContent build() {
            return new EquipmentContent(this);
        }

        public Builder setDateInService(final Date date) {
            // Cloned so later changes to the caller's Date don't alter the builder.
            dateInService = (date != null) ? (Date) date.clone() : null;
            return this;
        }

        public Builder setDateInService(final long millis) {
            // Any millis value is accepted here, including 0 or negatives.
            this.dateInService = new Date(millis);
            return this;
        }

        public Builder setDateOfManufacture(final LocalDate date) {
            // Stored as given; Joda LocalDate is immutable, so no copy is needed.
            dateOfManufacture = date;
            return this;
        }

        public Builder setDescription(final String description) {
            this.description = description;
            return this;
        }

        public Builder setMake(final String make) {
            this.make = make;
            return this;
        }

        public Builder setModel(final String model) {
            this.model = model;
            return this;
        }

        @Override
        public Builder setIdentityCode(final String identityCode) {
            // Narrows the return type to this Builder so calls can chain into setDescription and
            // the other equipment setters.
            return (Builder) super.setIdentityCode(identityCode);
        }

    }

}
