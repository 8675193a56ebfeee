/*
 * Holds an assignment entity's name and an upper-cased identity code, built directly or through
 * its Builder. The identity code is transient, so instances from the plain constructors or filled
 * from JSON start with it null. For those, getIdentityCode derives the code from the name on its
 * first call, while the builder path fixes the code at build time.
 */
package com.belrivia.web.data;

import com.belrivia.util.EntityType;

import app.values.StringUtils;

/**
 * The content of an assignment.
 */
public final class AssignmentContent extends EntityContent {

    private final String name;
    /**
     * Transient, so Gson neither writes nor reads it; it stays null until the builder constructor
     * or getIdentityCode sets it.
     */
    private transient String identityCode;

    public AssignmentContent() {
        super(EntityType.ASSIGNMENT);
        this.name = "";
    }

    /**
     * Passes false, so the given value is stored as the PK and the ID is left empty.
     */
    public AssignmentContent(final long id) {
        super(EntityType.ASSIGNMENT, id, false);
        this.name = "";
    }

    private AssignmentContent(final Builder builder) {
        super(builder);
        this.name = builder.name;
        // A blank builder code falls back to StringUtils.trimUpper of the name. A non-blank
        // code was already passed through trimUpper in setIdentityCode.
        if (StringUtils.isBlank(builder.identityCode)) {
            this.identityCode = StringUtils.trimUpper(builder.name);
        } else {
            this.identityCode = builder.identityCode;
        }
    }

    @Override
    public String getIdentityCode() {
        // Caches the derived code, so later calls skip trimUpper.
        if (identityCode == null) {
            identityCode = StringUtils.trimUpper(name);
        }
        return identityCode;
    }

    public String getName() {
        return name;
    }

    public static final class Builder extends EntityContent.Builder<AssignmentContent> {

        private String identityCode = "";
        private String name;

        public Builder() {
            super(EntityType.ASSIGNMENT, false);
        }

        @Override
        public String getIdentityCode() {
            return identityCode;
        }

        public Builder setIdentityCode(final String identityCode) {
            this.identityCode = StringUtils.trimUpper(identityCode);
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        @Override
        public AssignmentContent build() {
            return new AssignmentContent(this);
        }

    }

}
